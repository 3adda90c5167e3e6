/*
 * Drives the gift box, settings and help screens from the main screen and checks what each shows
 * and stores. Each test builds a GameServer player, opens the main screen with it, taps named menu
 * items (some with a tag) and waits for the expected layer or label. It then reads the player's
 * fields back to see what the server recorded. The help test turns pages with raw touch events
 * sent through swipe.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.sdk.android.keep.AccessTokenKeeper;

import gameserver.GameServer;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ScreensTest extends GameTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sends a down at fromX and an up at toX 100 ms later, both at y 300, to the first child of
     * the activity's content view, with no move event in between; 400 to 100 is a leftward swipe.
     */
    private void swipe(float fromX, float toX) {
        View view = ((ViewGroup) CCDirector.sharedDirector().getActivity().findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void giftBoxListsGiftsTakesOneTakesAllAndShowsWhenEmpty() {
        GameServer.Player p = player();
        GameServer.Gift first = p.gifts.get(0), second = p.gifts.get(1);
        openMain(p);
        tap("changeGameGiftBox");
        await(GameGiftBox.class);
        awaitLabel(first.message);
        assertTrue(labels().contains(second.screenName));
        // Only characters 5 to 9 of the gift's creation text are expected on screen, not the whole
        // value.
        assertTrue(labels().contains(second.whenCreated.substring(5, 10)));
        tap("getGiftData", first.id);
        // Waits until the first gift's message is gone while the second's is still listed, so only
        // the tapped gift was taken.
        until("one gift left", () -> !labels().contains(first.message) && labels().contains(second.message));
        // Each gift here is worth one heart: taking the first lifts hearts to 6, and taking the
        // rest (tag -1) lifts them to 7.
        assertEquals(6, p.hearts);
        tap("getGiftData", -1);
        awaitLabel("没有礼物");
        assertEquals(7, p.hearts);
        tap("changeGameMain");
        awaitMain();
    }

    @Test
    public void settingsKeepTheSwitchesShowTheVersionLinkAndLogOutToTheSignIn() {
        GameServer.Player p = player();
        openMain(p);
        tap("changeGameSetting");
        await(GameSetting.class);
        assertTrue(labels().contains("1.5.0"));
        assertTrue(labels().contains(p.screenName));
        SharedPreferences pref = app.getSharedPreferences("WordMaster", Context.MODE_PRIVATE);
        tap("togglePlayMusic");
        // The default of true makes this fail if the key was never written, so it proves the
        // toggle stored false.
        assertFalse(pref.getBoolean("isPlayMusic", true));
        assertFalse(MainActivity.IsPlayMusic);
        tap("togglePlaySound");
        // Music is switched back on while sound stays off, to show the two switches are stored
        // apart.
        tap("togglePlayMusic");
        assertTrue(pref.getBoolean("isPlayMusic", false));
        assertFalse(pref.getBoolean("isPlaySound", true));
        assertFalse(MainActivity.IsPlaySound);
        tap("linkToSpeakingMax");
        assertOpened("http://www.partner-site.example");
        tap("logout");
        // Logout is checked through the WordMaster log tag, and the kept Weibo token must then be
        // invalid.
        assertTrue(ShadowLog.getLogsForTag("WordMaster").stream().anyMatch(log -> log.msg.contains("WeiboListener::onComplete")));
        assertFalse(AccessTokenKeeper.readAccessToken(app).isSessionValid());
        await(GameLoading.class);
        until("the Weibo sign-in button", () -> !items("weiboLogin").isEmpty());
    }

    @Test
    public void helpHasThreePagesBySwipingAndPastTheLastGoesToGameMain() {
        openMain(player());
        tap("changeGameHelp");
        GameHelp help = await(GameHelp.class);
        // Pages start at 1; a leftward swipe goes forward a page and a rightward one goes back.
        swipe(400, 100);
        assertEquals(2, help.thisPage);
        swipe(100, 400);
        assertEquals(1, help.thisPage);
        // Neither a back swipe on page 1 nor a 20-pixel move from 300 to 280 may leave page 1.
        swipe(100, 400);
        swipe(300, 280);
        assertEquals(1, help.thisPage);
        swipe(400, 100);
        swipe(400, 100);
        assertEquals(3, help.thisPage);
        // Going forward from page 3 leaves help for the main screen.
        swipe(400, 100);
        awaitMain();
    }
}
