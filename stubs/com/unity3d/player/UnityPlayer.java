/*
 * Stand-in for the Unity engine's player view (Unity is not rebuilt here). It is a plain
 * FrameLayout that records the hosting activity, registers the call-state listener the engine
 * uses to pause on phone calls, and logs every message sent to Unity's scripts under tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
        addPhoneCallListener();
    }

    protected void addPhoneCallListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
