/*
 * Unity player view that skips the phone-call listener on Android 12 (API 31) and later,
 * registering it only on older versions.
 */
package com.melverio.dungeon;

import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class CustomUnityPlayer extends UnityPlayer {

    public CustomUnityPlayer(Context context) {
        super(context);
    }

    @Override
    protected void addPhoneCallListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return;

        super.addPhoneCallListener();
    }
}
