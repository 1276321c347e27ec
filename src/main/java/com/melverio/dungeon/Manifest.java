/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.melverio.dungeon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melverio.dungeon.permission.C2D_MESSAGE";
    }

}
