/*
 * Unity activity that puts a CustomUnityPlayer in as its content view and forwards start and
 * activity-result events to GPlusHelper. It also opens the app's expansion (OBB) zip: initObb must
 * succeed before openFileFromObb can return a stream. All three registerReceiver overloads go
 * through this class, so on Android 14 and later receivers get an export flag,
 * RECEIVER_NOT_EXPORTED unless the caller chose one.
 */
package com.melverio.dungeon;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.game.framework.GPlusHelper;

import java.io.IOException;
import java.io.InputStream;

public class CustomUnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    // OBB
    ZipResourceFile expansionFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player reference from the base class is dropped and replaced, and the new player
        // becomes the content view.
        mUnityPlayer = null;

        mUnityPlayer = new CustomUnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        GPlusHelper.init(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        GPlusHelper.onStart();
    }

    public String getObbPath() {
        // The absolute path string of the app's OBB directory.
        return getObbDir().getPath();
    }

    /**
     * On IOException the error is only logged and expansionFile keeps its previous value, null if
     * no call has succeeded yet.
     */
    public void initObb(int mainVersion, int patchVersion) {
        try {
            Log.d("UnityOBB", "Init Obb, mainVersion: " + mainVersion + ", patchVersion: " + patchVersion);
            expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, mainVersion, patchVersion);
        } catch (IOException e) {
            Log.e("UnityOBB", "Init Obb File Error, mainVersion: " + mainVersion + ", patchVersion: " + patchVersion);
        }
    }

    public InputStream openFileFromObb(String filePath) {
        if (expansionFile == null) {
            Log.e("UnityOBB", "expansionFile == null");
            return null;
        }
        try {
            // Paths are relative to the zip's assets folder; "textures/a.png" reads entry
            // "assets/textures/a.png". Read errors are logged and give null, the same result as an
            // uninitialized file.
            return expansionFile.getInputStream("assets/" + filePath);
        } catch (IOException e) {
            Log.e("UnityOBB", "Load File from Obb Error, path: " + filePath);
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        GPlusHelper.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Android 14 requires an export flag for context-registered receivers, so this
        // two-argument overload supplies RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // If the caller set neither export flag, RECEIVER_NOT_EXPORTED is added; e.g. flags 0
        // becomes RECEIVER_NOT_EXPORTED, while flags holding RECEIVER_EXPORTED pass unchanged.
        // Below Android 14 the caller's flags pass as given (this overload exists from Android 8).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            return super.registerReceiver(receiver, filter, (flags & (RECEIVER_EXPORTED | RECEIVER_NOT_EXPORTED)) != 0 ? flags : flags | RECEIVER_NOT_EXPORTED);
        // Between Android 8 and 13 the flags pass through; below Android 8 they are dropped and
        // the two-argument call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return super.registerReceiver(receiver, filter, flags);
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        // If the five-argument overload is missing at runtime, the NoSuchMethodError is swallowed
        // and the four-argument call without flags runs instead.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                return super.registerReceiver(receiver, filter, broadcastPermission, scheduler, RECEIVER_NOT_EXPORTED);
        }
        catch (NoSuchMethodError err) {
        }

        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }
}
