/*
 * Robolectric tests for the static helpers that scripts call through MobilerLuaHelper, and for
 * AdidHelper's advertising id lookup. Intents the helpers start are read back from the activity's
 * shadow. contactMail calls showContact and unwraps the mail intent from its chooser. The
 * advertising id test checks three things: one lookup answers every observer registered with it,
 * it does so whether the observer came before or after it finished, and the lookup runs only once.
 */
package com.melverio.dungeon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.game.framework.MobilerLuaHelper;
import com.game.mobiler.internal.AdidHelper;
import com.game.mobiler.internal.AdidRetrievedObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobilerLuaHelperTest {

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

    private Intent contactMail(int appVersionCode, int isVip) throws Exception {
        // Only the version code and the VIP flag vary between calls; every other argument stays
        // fixed.
        MobilerLuaHelper.showContact("", true, "s1", appVersionCode, 60, "Hero", isVip);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void scriptHelpersAnswerFromTheApp() throws Exception {
        assertEquals("1.0", MobilerLuaHelper.getAppVersion());
        assertFalse(MobilerLuaHelper.isLiuhai());

        MobilerLuaHelper.rate();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // rate opens the store page of the app's own package.
        assertEquals("market://details?id=com.melverio.dungeon", store.getDataString());

        Intent mail = contactMail(57, 0);
        assertArrayEquals(new String[] { "help@game.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The version line joins version name and code as 1.0d_57, followed by the user name and
        // server id.
        assertTrue(text, text.contains(", App version: 1.0d_57, userName:Hero, serverId:s1,\n"));
        assertFalse(text, text.contains("userId"));
        // VIP flag 1 sends the mail to the priority address, and so does version code 60 with VIP
        // 0, while 57 with VIP 0 went to the help address.
        assertArrayEquals(new String[] { "priority@game.example" }, contactMail(57, 1).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] { "priority@game.example" }, contactMail(60, 0).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseKeepsItsCountry() {
        // Chinese keeps the country, joined to the language with an underscore.
        assertEquals("zh_TW", MobilerLuaHelper.getLocalLanguage());
    }

    private static AdidRetrievedObserver observer(List<String> told, String name) {
        // Each call is recorded as name:adid:isValid.
        return (adid, isValid) -> told.add(name + ":" + adid + ":" + isValid);
    }

    @Test
    public void theAdvertisingIdLookupTellsEveryObserverOnceAndIsCached() throws Exception {
        // The game's own lookup, started by MobilerLuaHelper.init, fails here: no id.
        List<String> told = Collections.synchronizedList(new ArrayList<>());
        AdidHelper.getInstance().retrieveAdid(observer(told, "game"), game);
        PlayStore.await(() -> told.size() == 1);
        // After the failed lookup, getAdid has no id to give.
        assertEquals("", MobilerLuaHelper.getAdid());

        ShadowLog.clear();
        told.clear();
        AdidHelper lookup = new AdidHelper();
        // Two observers registered while the lookup is still running are both told once it ends.
        lookup.retrieveAdid(observer(told, "early"), game);
        lookup.retrieveAdid(observer(told, "early too"), game);
        PlayStore.await(() -> told.size() == 2);
        // Registered after the lookup finished, so it is answered from the cached result.
        lookup.retrieveAdid(observer(told, "late"), game);
        PlayStore.await(() -> told.size() == 3);
        // The pause gives any duplicate call time to arrive before the counts are checked.
        Thread.sleep(100);

        assertEquals(new HashSet<>(Arrays.asList("early:null:false", "early too:null:false", "late:null:false")), new HashSet<>(told));
        assertEquals(3, told.size());
        // One AdidHelper log entry since the clear means the fresh lookup ran once for all three
        // observers.
        assertEquals(1, ShadowLog.getLogsForTag("AdidHelper").size());
    }
}
