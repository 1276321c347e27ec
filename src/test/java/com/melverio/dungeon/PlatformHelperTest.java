package com.melverio.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void savedPreferencesSurviveARestartUntilCleared() {
        ActivityController<CustomUnityPlayerExActivity> controller =
                Robolectric.buildActivity(CustomUnityPlayerExActivity.class).setup();
        DataPreferences.setSoundEnable(false);
        DataPreferences.setEmailStr("hero@game.example");
        DataPreferences.setCurOffer(3);
        controller.destroy();

        controller = Robolectric.buildActivity(CustomUnityPlayerExActivity.class).setup();
        assertFalse(DataPreferences.isSoundEnable());
        assertEquals("hero@game.example", DataPreferences.getEmail());
        assertEquals(3, DataPreferences.getPreviousOffer());

        DataPreferences.clearPreferences();
        assertTrue(DataPreferences.isSoundEnable());
        assertNull(DataPreferences.getEmail());
        assertEquals(-1, DataPreferences.getUserAge());
        assertEquals("direct", DataPreferences.getNewReferrerString());
        controller.destroy();
    }

    @Test
    public void unityHelperRecordsTheFirstInitAndKeepsOnlyValidPrices() throws Exception {
        Field inited = UnityHelper.class.getDeclaredField("sInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        UnityHelper.init(Robolectric.buildActivity(Activity.class).create().get());
        RuntimeEnvironment.setQualifiers("fr-rFR");
        UnityHelper.init(Robolectric.buildActivity(Activity.class).create().get());
        assertEquals("com.melverio.dungeon", UnityHelper.getPackageName());
        assertEquals("en", UnityHelper.getLocalLanguage());

        UnityHelper.initPriceItem("{\"gem_100\":\"0.99\"}");
        UnityHelper.initPriceItem("not json");
        assertEquals("0.99", UnityHelper.getPriceItem().getString("gem_100"));
    }

    @Test
    public void storagePermissionIsRequestedOnlyWhenNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PermissionManager permissions = PermissionManager.getInstance();
        permissions.requestPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        assertEquals(1001, request.requestCode);
        assertFalse(permissions.permissionGranted(STORAGE));
        assertFalse(permissions.shouldShowRequestPermissionRationale(activity, STORAGE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        permissions.requestPermissions(activity);
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
        assertTrue(permissions.permissionGranted(STORAGE));
        assertTrue(permissions.checkPermissionGranted(activity, STORAGE));
        assertTrue(permissions.shouldShowRequestPermissionRationale(activity, STORAGE));
    }
}
