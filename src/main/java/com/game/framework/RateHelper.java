package com.game.framework;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class RateHelper {

    /**
     * Opens the package's store page. Throws ActivityNotFoundException when no store app is
     * installed.
     */
    public static void rate(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        UnityPlayer.currentActivity.startActivity(intent);
    }
}
