/*
 * Checks and requests runtime permissions through a single shared instance. `requestPermissions`
 * filters its fixed permission list down to those not yet granted and asks the system for them
 * under request code 1001. The Activity passed to `requestPermissions` or `checkPermissionGranted`
 * is kept in `_activity`, and `permissionGranted` depends on that stored Activity. Below Android 6
 * each check reports granted, since permissions there are granted at install time.
 */
package com.melverio.dungeon;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionManager {
    /**
     * The system passes this request code back with the user's answer, so the result handler can
     * recognise this request.
     */
    private static final int PERMISSION_START = 1001;

    private String[] _permissionsNeeded = new String[] {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private Activity _activity;

    /**
     * The holder class is loaded only on the first `getInstance` call, which creates the single
     * instance once through class initialisation.
     */
    private static class PermissionManagerHolder {
        public static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return PermissionManagerHolder.INSTANCE;
    }

    public void requestPermissions(Activity activity) {
        _activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionsNeededRequest = checkPermissionsNotGranted(_permissionsNeeded);
            // The system dialog is skipped when nothing is missing.
            if (permissionsNeededRequest.length > 0) {
                activity.requestPermissions(permissionsNeededRequest, PERMISSION_START);
            }
        }
    }

    private String[] checkPermissionsNotGranted(String[] permissionsNeeded) {
        ArrayList<String> permissionNotGranted = new ArrayList<>();
        for(int i = 0; i < permissionsNeeded.length; i++){
            String permission = permissionsNeeded[i];
            if(!permissionGranted(permission))
                permissionNotGranted.add(permission);
        }
        // Gives an empty array when every permission is already granted.
        return permissionNotGranted.toArray(new String[permissionNotGranted.size()]);
    }

    public boolean permissionGranted(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6 and above this reports false until an Activity has been stored by
            // `requestPermissions` or `checkPermissionGranted`.
            if (_activity == null) return false;
            if (_activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public boolean checkPermissionGranted(Activity activity, String permission) {
        // Replaces the stored Activity, so later `permissionGranted` calls check against this one.
        _activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (_activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // This is true only after the user has declined once without choosing not to be asked
        // again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
