/*
 * Static store for app settings and flags, kept in the default SharedPreferences file.
 * `init(Context)` must run before any other method, because every accessor except
 * `setNewReferrerString` goes through the shared `prefsdata` field. Each setter opens its own
 * editor and calls `commit()`, so the value is on disk when the call returns. The email password
 * is the one value transformed before storage: it is encrypted with AES-GCM under an Android
 * Keystore key. Some flags use keys built at call time, such as one key per message id or purchase
 * token.
 */
package com.melverio.dungeon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class DataPreferences {

    /**
     * These defaults are read each time a getter runs and are not final, so assigning a new value
     * changes what the getters return for keys never written.
     */
    public static boolean DEFAULT_SOUND = true;
    public static boolean DEFAULT_VIBRATE = true;

    public static boolean DEFAULT_HAVEBIND = false;
    public static boolean DEFAULT_FIRSTLOGIN = true;
    public static boolean DEFAULT_HAVE_RATE = false;
    public static boolean DEFAULT_HAVE_LIKE = false;
    public static long DEFAULT_BET_BTN_MAX_CHIPS = 1000000L;

    /**
     * Holds null until `init` runs, and every accessor that uses it needs it set.
     */
    public static SharedPreferences prefsdata;

    public static void init(Context context) {
        prefsdata = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void clearPreferences() {
        // Removes every key in the default file, the encrypted password included, but leaves the
        // Keystore key in place, so a password saved later is encrypted under the same key.
        prefsdata.edit().clear().commit();
    }
    
    public static void saveFirstRegisterTime(long first) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putLong("firstRegisterTime", first);
        editor.commit();
    }
    
    public static long getFirstRegisterTime() {
        // Gives 0 when no time has been saved, so callers can treat 0 as "not yet registered".
        return prefsdata.getLong("firstRegisterTime", 0);
    }


    /**
     * The caller's name is the key itself, so it shares one namespace with the fixed keys here;
     * passing "SoundEnable" would read the sound flag.
     */
    public static boolean getHasLogEvent(String name) {
        return prefsdata.getBoolean(name, false);
    }

    public static void setHasLogEvent(String name, boolean hasLogEvent) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean(name, hasLogEvent);
        editor.commit();
    }


    public static boolean getHasShowRequestPermissionRationale() {
        return prefsdata.getBoolean("hasShownPermissionRationale", false);
    }

    public static void setHasShowRequestPermissionRationale(boolean hasShownPermissionRationale) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("hasShownPermissionRationale", hasShownPermissionRationale);
        editor.commit();
    }

    public static void setRanNum(String ranNum) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putString("RanNum", ranNum);
        editor.commit();
    }

    public static String getRanNum() {
        // Gives null until a value has been stored.
        return prefsdata.getString("RanNum", null);
    }

    public static void setSoundEnable(boolean soundEnable) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("SoundEnable", soundEnable);
        editor.commit();
    }


    public static boolean isSoundEnable() {
        return prefsdata.getBoolean("SoundEnable", DEFAULT_SOUND);
    }

    public static void setVibrateEnable(boolean vibrate) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("VibrateEnable", vibrate);
        editor.commit();
    }


    public static boolean isVibrateEnable() {
        return prefsdata.getBoolean("VibrateEnable", DEFAULT_VIBRATE);
    }

    public static void setHaveBind(boolean haveBind) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("HaveBind", haveBind);
        editor.commit();
    }
        
    
    public static boolean haveBinded() {
        return prefsdata.getBoolean("HaveBind", DEFAULT_HAVEBIND);
    }
    
    public static void setLuckyNewPressed(boolean luckyNew) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("LuckyNew", luckyNew);
        editor.commit();
    }
    
    public static boolean isLuckyNewPressed() {
        return prefsdata.getBoolean("LuckyNew", false);
    }

    public static void setHaveRate(boolean rate) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("HaveRate", rate);
        editor.commit();
    }

    public static boolean haveRate() {
        return prefsdata.getBoolean("HaveRate", DEFAULT_HAVE_RATE);
    }

    public static void setHaveLike(boolean like) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("HaveLike", like);
        editor.commit();
    }

    public static boolean haveLike() {
        return prefsdata.getBoolean("HaveLike", DEFAULT_HAVE_LIKE);
    }

    /**
     * Stored as an int under "LoginType".
     */
    public static void setLoginType(int loginType) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putInt("LoginType", loginType);
        editor.commit();
    }

    // for email
    public static void setEmailStr(String email) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putString("Email", email);
        editor.commit();
    }

    public static String getEmail() {
        return prefsdata.getString("Email", null);
    }

    public static void setEmailPassword(String password) {
        SharedPreferences.Editor editor = prefsdata.edit();
        // Kept encrypted, under a key that never leaves the Android Keystore.
        editor.putString("EmailPassword", password == null ? null : cryptPassword(Cipher.ENCRYPT_MODE, password));
        editor.commit();
    }

    public static String getEmailPassword() {
        String stored = prefsdata.getString("EmailPassword", null);
        // Gives null when nothing is stored or when decryption fails, so callers cannot tell a
        // missing password from one that can no longer be read.
        return stored == null ? null : cryptPassword(Cipher.DECRYPT_MODE, stored);
    }

    /**
     * Encrypts to "iv:ciphertext" in Base64, or decrypts that form. Gives null where it can't, e.g.
     * below Android 6 (no AES keystore keys) or for a value whose key is gone (a restored backup),
     * so no password is kept in plain text.
     */
    private static String cryptPassword(int mode, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A Keystore must be loaded before use, and the Android Keystore takes a null
            // parameter here.
            keyStore.load(null);
            Key key = keyStore.getKey("EmailPassword", null);
            // The key is created on first use under the alias "EmailPassword". Later calls reuse
            // it, so values encrypted earlier stay readable while the key exists.
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder("EmailPassword", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
                key = generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == Cipher.ENCRYPT_MODE) {
                // No IV is supplied here, so the cipher generates a fresh one for each encryption,
                // and that IV has to be kept alongside the ciphertext.
                cipher.init(mode, key);
                byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                // Produces "IV:ciphertext". The Base64 alphabet has no ':', so the separator is
                // unambiguous when the value is decrypted.
                return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
            }
            // Stored input without a ':' makes `parts[1]` throw; the catch below turns that into
            // null.
            String[] parts = text.split(":");
            // Uses a 128-bit authentication tag. A stored value that has been altered fails the
            // tag check in `doFinal` and also ends as null.
            cipher.init(mode, key, new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static void setNewReferrerString(Context context, String referrerString) {
        // Gets the default file from the context rather than from `prefsdata`. It is the same
        // file, so this write works even before `init`, although reading it back through the
        // getter still needs `init`.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("NewReferrerString", referrerString);
        editor.commit();
    }
    
    public static String getNewReferrerString() {
        // Gives "direct" when no referrer string has been stored.
        return prefsdata.getString("NewReferrerString", "direct");
    }
    
    public static void setCurOffer(int offer) {
        SharedPreferences.Editor editor = prefsdata.edit();
        // Writes to "PreviousOffer", the key `getPreviousOffer` reads, so an offer saved now is
        // what later reads report as the previous one.
        editor.putInt("PreviousOffer", offer);
        editor.commit();
    }
    
    public static int getPreviousOffer() {
        return prefsdata.getInt("PreviousOffer", 0);
    }
    
    public static void setPromotionTouched(boolean touched) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("PromotionTouched", touched);
        editor.commit();
    }
    
    public static boolean getPromotionTouched() {
        return prefsdata.getBoolean("PromotionTouched", false);
    }
    
    public static void setCoverBgUrl(String s) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putString("coverBgUrl", s);
        editor.commit();
    }
    
    public static String getCoverBgUrl() {
        // Gives an empty string, not null, when no URL is stored.
        return prefsdata.getString("coverBgUrl", "");
    }

    public static void setLoginRewardBg(String s) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putString("loginRewardBgUrl", s);
        editor.commit();
    }
    
    public static String getLoginRewardBg() {
        return prefsdata.getString("loginRewardBgUrl", "");
    }
    
    public static void setCoverFestivalStartTime(long time) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putLong("coverFestivalStartTime", time);
        editor.commit();
    }
    
    public static long getCoverFestivalStartTime() {
        // Start and end times both default to 0 when unset.
        return prefsdata.getLong("coverFestivalStartTime", 0);
    }
    
    public static void setCoverFestivalEndTime(long time) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putLong("coverFestivalEndTime", time);
        editor.commit();
    }
    
    public static long getCoverFestivalEndTime() {
        return prefsdata.getLong("coverFestivalEndTime", 0);
    }
    
    public static void setRateShowTime(long time) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putLong("rateShowTime", time);
        editor.commit();
    }
    
    public static long getRateShowTime() {
        return prefsdata.getLong("rateShowTime", 0);
    }
    
    public static void setSysMsgViewed(int msgId) {
        SharedPreferences.Editor editor = prefsdata.edit();
        // There is one key per message id: id 42 becomes "sysMsgViewed42". Only true is ever
        // written, so a message cannot be marked unviewed here.
        editor.putBoolean("sysMsgViewed"+msgId, true);
        editor.commit();
    }
    
    public static boolean isSysMsgViewed(int msgId) {
        return prefsdata.getBoolean("sysMsgViewed"+msgId, false);
    }
    
    public static void saveAppLinkEvent(String value) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putString("applinkevent", value);
        editor.commit();
    }
    
    public static String getAppLinkEvent() {
        return prefsdata.getString("applinkevent", "");
    }
    
    public static void savePauseTime(long currentTimeMillis) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putLong("LastPauseTime", currentTimeMillis);
        editor.commit();
    }
    
    public static long getLastPauseTime() {
        return prefsdata.getLong("LastPauseTime", 0);
    }
    
    public static void saveFirstStartTime(long currentTimeMillis) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putLong("FirstStartTime", currentTimeMillis);
        editor.commit();
    }
    
    public static long getFirstStartTime() {
        return prefsdata.getLong("FirstStartTime", 0);
    }
    
    public static void saveUserAge(int age) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putInt("user_age", age);
        editor.commit();
    }
    
    public static int getUserAge() {
        // Gives -1 when no age has been saved, a value no real age can take.
        return prefsdata.getInt("user_age", -1);
    }
    
    public static void setNeedShowAgeDialog(boolean need) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean("needShowAge", need);
        editor.commit();
    }
    
    public static boolean needShowAgeDialog() {
        return prefsdata.getBoolean("needShowAge", false);
    }

    public static void saveBirthLockTime() {
        SharedPreferences.Editor editor = prefsdata.edit();
        // Records the current clock time itself instead of taking it from the caller.
        editor.putLong("birthLockTime", System.currentTimeMillis());
        editor.commit();
    }
    
    public static long getBirthLockTime() {
        return prefsdata.getLong("birthLockTime", 0);
    }

    /**
     * Each token gets its own key: token "abc" becomes "subs_verify_abc". A null token becomes the
     * key "subs_verify_null".
     */
    private static final String PREFIX_VERIFY_SUBS = "subs_verify_";
    public static void setHaveVerifyedPurchaseToken(String token) {
        SharedPreferences.Editor editor = prefsdata.edit();
        editor.putBoolean(PREFIX_VERIFY_SUBS+token, true);
        editor.commit();
    }

    public static boolean getHaveVerifyedPurchaseToken(String token) {
        return prefsdata.getBoolean(PREFIX_VERIFY_SUBS+token, false);
    }
}
