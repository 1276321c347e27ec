/*
 * Robolectric tests for GPlusHelper's Google sign-in bridge, reading what it sends to Unity's
 * PlatformUtils object. Sign-in results are fed in through the activity's onActivityResult under
 * GPlusHelper.RC_SIGN_IN. The helper's static login state is then checked through hasLogined and
 * getUserIDAndToken. Without Play services in the test environment, login shows a dialog and
 * reports failure only once that dialog is dismissed.
 */
package com.melverio.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.game.framework.GPlusHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GPlusHelperTest {

    private static final String SIGN_IN = "PlatformUtils.OnGPlusSignIn";

    private ActivityController<CustomUnityPlayerExActivity> controller;
    private CustomUnityPlayerExActivity game;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(CustomUnityPlayerExActivity.class).setup();
        game = controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void loginWithoutPlayServicesReportsFailureWhenItsDialogIsDismissed() throws Exception {
        GPlusHelper.login();
        // Idling the main looper lets login run its posted work; nothing is sent while the dialog
        // is still up.
        ShadowLooper.idleMainLooper();
        assertTrue(UnityMessages.sentTo(SIGN_IN).isEmpty());

        ShadowDialog.getLatestDialog().dismiss();
        PlayStore.await(() -> !UnityMessages.sentTo(SIGN_IN).isEmpty());
        assertEquals("{\"isSuccess\":false}", UnityMessages.sentTo(SIGN_IN).get(0));
    }

    @Test
    public void signInResultReachesUnityAndSignOutClearsIt() throws Exception {
        // The account is built with the library's own factory; gplus-42 and id-token-1 are the
        // values the assertions look for later.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("gplus-42", "id-token-1", "hero@game.example", "Hero",
                null, null, null, 3600L, "obfuscated", Collections.emptySet());
        Intent signedIn = new Intent().putExtra("googleSignInAccount", account);

        // A result under any other request code is ignored: no login state and no message.
        shadowOf(game).callOnActivityResult(GPlusHelper.RC_SIGN_IN + 1, Activity.RESULT_OK, signedIn);
        assertFalse(GPlusHelper.hasLogined());
        assertTrue(UnityMessages.sentTo(SIGN_IN).isEmpty());

        shadowOf(game).callOnActivityResult(GPlusHelper.RC_SIGN_IN, Activity.RESULT_OK, signedIn);
        JSONObject sent = new JSONObject(UnityMessages.sentTo(SIGN_IN).get(0));
        assertTrue(sent.getBoolean("isSuccess"));
        assertEquals("id-token-1", sent.getString("idToken"));
        assertEquals("gplus-42", sent.getString("gPlusId"));
        assertTrue(GPlusHelper.hasLogined());
        // getUserIDAndToken returns a JSON string holding the same gPlusId.
        assertEquals("gplus-42", new JSONObject(GPlusHelper.getUserIDAndToken()).getString("gPlusId"));

        GPlusHelper.logout();
        // Sign-out is reported asynchronously, so the state is checked only after its message
        // arrives.
        PlayStore.await(() -> !UnityMessages.sentTo("PlatformUtils.OnGPlusSignOut").isEmpty());
        assertFalse(GPlusHelper.hasLogined());
        assertNull(GPlusHelper.getUserIDAndToken());
    }

    @Test
    public void aFailedSignInResultReportsFailure() throws Exception {
        // A cancelled result with no account is reported synchronously as a failure, so no await
        // is needed before reading the message.
        shadowOf(game).callOnActivityResult(GPlusHelper.RC_SIGN_IN, Activity.RESULT_CANCELED, new Intent());

        assertEquals("{\"isSuccess\":false}", UnityMessages.sentTo(SIGN_IN).get(0));
        assertFalse(GPlusHelper.hasLogined());
    }
}
