/*
 * Robolectric tests for DataPreferences, UnityHelper and PermissionManager, run against the game
 * activity or a plain Activity. The preferences test registers the nested AndroidKeyStore
 * provider, whose Generator and Store classes keep AES keys in a static map by alias. Because that
 * map outlives an activity, a key made before the restart is still there after it, and the saved
 * password reads back intact. The other two tests check that UnityHelper keeps what its first init
 * recorded and that storage permission is requested only while not granted.
 */
package com.melverio.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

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
        // Added before the activity is built, so that lookups naming the AndroidKeyStore provider
        // during setup find the classes below.
        Security.addProvider(new AndroidKeyStore());
        ActivityController<CustomUnityPlayerExActivity> controller =
                Robolectric.buildActivity(CustomUnityPlayerExActivity.class).setup();
        DataPreferences.setSoundEnable(false);
        DataPreferences.setEmailStr("hero@game.example");
        DataPreferences.setCurOffer(3);
        DataPreferences.setEmailPassword("s3cret pass");
        // The password appears nowhere in the stored preferences as plain text.
        assertFalse(DataPreferences.prefsdata.getAll().toString().contains("s3cret"));
        controller.destroy();

        // A second activity reads back what the first one saved.
        controller = Robolectric.buildActivity(CustomUnityPlayerExActivity.class).setup();
        assertFalse(DataPreferences.isSoundEnable());
        assertEquals("hero@game.example", DataPreferences.getEmail());
        assertEquals(3, DataPreferences.getPreviousOffer());
        assertEquals("s3cret pass", DataPreferences.getEmailPassword());

        // Clearing restores the defaults: sound on, no email or password, age -1 and the referrer
        // direct.
        DataPreferences.clearPreferences();
        assertTrue(DataPreferences.isSoundEnable());
        assertNull(DataPreferences.getEmail());
        assertNull(DataPreferences.getEmailPassword());
        assertEquals(-1, DataPreferences.getUserAge());
        assertEquals("direct", DataPreferences.getNewReferrerString());
        controller.destroy();
    }

    @Test
    public void unityHelperRecordsTheFirstInitAndKeepsOnlyValidPrices() throws Exception {
        Field inited = UnityHelper.class.getDeclaredField("sInited");
        inited.setAccessible(true);
        // sInited is reset so that this test's first init counts as the first one, whatever ran
        // before it.
        inited.setBoolean(null, false);
        UnityHelper.init(Robolectric.buildActivity(Activity.class).create().get());
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // The second init, under a French locale, changes neither the package name nor the
        // language kept from the first.
        UnityHelper.init(Robolectric.buildActivity(Activity.class).create().get());
        assertEquals("com.melverio.dungeon", UnityHelper.getPackageName());
        assertEquals("en", UnityHelper.getLocalLanguage());

        UnityHelper.initPriceItem("{\"gem_100\":\"0.99\"}");
        // Text that is not JSON is rejected, and the earlier price map stays.
        UnityHelper.initPriceItem("not json");
        assertEquals("0.99", UnityHelper.getPriceItem().getString("gem_100"));
    }

    @Test
    public void storagePermissionIsRequestedOnlyWhenNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PermissionManager permissions = PermissionManager.getInstance();
        // While the permission is not granted, a request for it goes out with request code 1001.
        permissions.requestPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        assertEquals(1001, request.requestCode);
        assertFalse(permissions.permissionGranted(STORAGE));
        assertFalse(permissions.shouldShowRequestPermissionRationale(activity, STORAGE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        permissions.requestPermissions(activity);
        // Once the permission is granted, asking again starts no new request: the last request is
        // still the first one.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
        assertTrue(permissions.permissionGranted(STORAGE));
        assertTrue(permissions.checkPermissionGranted(activity, STORAGE));
        assertTrue(permissions.shouldShowRequestPermissionRationale(activity, STORAGE));
    }

    /** Robolectric has no Android Keystore: this one keeps its AES keys in memory, by alias. */
    public static final class AndroidKeyStore extends Provider {
        /**
         * Static, so keys outlive any one activity or KeyStore instance and are shared by every
         * test in the process.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public AndroidKeyStore() {
            super("AndroidKeyStore", "1", "Android Keystore for the tests");
            // Maps the algorithm names to the nested classes, which the JCA creates by reflection
            // through their public no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        @Override protected void engineInit(SecureRandom random) {}
        @Override protected void engineInit(int keySize, SecureRandom random) {}
        /**
         * The alias is set only by this overload, and spec must be a KeyGenParameterSpec; the
         * other two init overloads leave the alias null.
         */
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }
        @Override protected SecretKey engineGenerateKey() {
            // Each call makes a fresh random 256-bit key and replaces any key already held under
            // the same alias.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            AndroidKeyStore.KEYS.put(alias, key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * Only keys made by Generator can be returned, because entries set through the store are
         * dropped.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return AndroidKeyStore.KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {}
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {}
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {}
        @Override public void engineDeleteEntry(String alias) {}
        /**
         * Aliases, size and contains all read the shared map, so every stored key counts as a key
         * entry.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(AndroidKeyStore.KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return AndroidKeyStore.KEYS.containsKey(alias); }
        @Override public int engineSize() { return AndroidKeyStore.KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {}
        /**
         * Nothing is loaded or saved here, since the shared map is the store's whole state.
         */
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }
}
