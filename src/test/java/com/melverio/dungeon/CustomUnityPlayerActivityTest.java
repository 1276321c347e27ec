/*
 * Robolectric tests for the game's player activity. They cover reading files out of OBB expansion
 * zips, the exported flag the activity gives to broadcast receivers it registers, and which player
 * class registers a phone-state listener. Each test gets a freshly set up activity, with an
 * external storage directory added first, and destroys it afterwards. writeObb builds a one-entry
 * zip in the activity's OBB directory. read returns that entry's text, or null when
 * openFileFromObb finds no entry.
 */
package com.melverio.dungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {

    private ActivityController<CustomUnityPlayerExActivity> controller;
    private CustomUnityPlayerExActivity game;

    @Before
    public void launch() {
        ShadowEnvironment.addExternalDir("external");
        controller = Robolectric.buildActivity(CustomUnityPlayerExActivity.class).setup();
        game = controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private void writeObb(String name, String entry, String text) throws Exception {
        // Files go where getObbPath points, named main or patch, then version, package and .obb.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(game.getObbPath(), name)))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String read(String path) throws Exception {
        try (InputStream in = game.openFileFromObb(path)) {
            // A null stream means no opened OBB holds the entry.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void obbEntriesAreReadFromThePatchBeforeTheMain() throws Exception {
        // With no files yet, initObb leaves the lookup finding nothing rather than failing.
        game.initObb(3, 0);
        assertNull(read("data/level.txt"));

        // Entries are stored under assets/ but read by their path below it.
        writeObb("main.3.com.melverio.dungeon.obb", "assets/data/level.txt", "main level");
        writeObb("patch.4.com.melverio.dungeon.obb", "assets/data/level.txt", "patched level");
        game.initObb(3, 0);
        // With patch version 0, the patch.4 file is not consulted, so the main file's text is
        // returned.
        assertEquals("main level", read("data/level.txt"));
        game.initObb(3, 4);
        // With patch version 4, both files are in play and the patch entry wins over the main one.
        assertEquals("patched level", read("data/level.txt"));
        assertNull(read("data/absent.txt"));
    }

    @Test
    public void receiversAreRegisteredNotExportedUnlessAnExportFlagIsGiven() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        game.registerReceiver(receiver, new IntentFilter("a"));
        // Flags 0 counts as no export flag, so this receiver is also registered not exported.
        game.registerReceiver(receiver, new IntentFilter("b"), 0);
        game.registerReceiver(receiver, new IntentFilter("c"), Context.RECEIVER_EXPORTED);
        // The permission-and-handler overload takes no flags at all, and it too ends up not
        // exported.
        game.registerReceiver(receiver, new IntentFilter("d"), null, null);

        int checked = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The activity may register receivers of its own; only this test's receiver is
            // checked.
            if (registered.broadcastReceiver != receiver) {
                continue;
            }
            checked++;
            // Only the receiver for action c, registered with RECEIVER_EXPORTED, keeps that flag;
            // the other three get RECEIVER_NOT_EXPORTED.
            int expected = registered.intentFilter.hasAction("c") ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED;
            assertEquals(registered.intentFilter.getAction(0), expected, registered.flags);
        }
        // All four registrations must have reached the application, not just the ones that
        // matched.
        assertEquals(4, checked);
    }

    @Test
    public void theGamesPlayerRegistersNoPhoneCallListenerOnAndroid12AndUp() {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener before = shadowOf(telephony).getListener();
        // The game's player subclass leaves the listener as it was, while the plain UnityPlayer
        // replaces it.
        new CustomUnityPlayer(game);
        assertSame(before, shadowOf(telephony).getListener());
        new UnityPlayer(game);
        assertNotSame(before, shadowOf(telephony).getListener());
    }
}
