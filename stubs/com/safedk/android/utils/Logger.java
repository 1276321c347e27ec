/*
 * Stand-in for the SafeDK SDK's logger (an ad-monitoring SDK, not rebuilt here): it only logs.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
