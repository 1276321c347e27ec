/*
 * Passes one activity to UnityHelper, to both MobilerLuaHelper init methods and to
 * DataPreferences, in that order.
 */
package com.utility;

import android.app.Activity;

import com.game.framework.MobilerLuaHelper;
import com.melverio.dungeon.DataPreferences;
import com.melverio.dungeon.UnityHelper;

public class PlatformHelper {

    public static void init(Activity activity) {
        UnityHelper.init(activity);
        MobilerLuaHelper.init(activity);
        MobilerLuaHelper.initQuitActivity(activity);
        DataPreferences.init(activity);
    }
}
