/*
 * Gives each test a fresh game. resetGame starts the game server at version 1.5.0 and clears
 * static state; a test then makes a player, keeps its token so the game signs in by itself, and
 * launches the activity. Helpers advance the main looper in small steps until a condition holds,
 * find menu items by the method name they call and press them, and read back every label text and
 * the top modal box of the running scene.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torlelia.englishdaren.Common.ModalBox;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import gameserver.GameServer;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the game as its launcher does, against the game server stand-in, and taps through its menus. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Statics survive between tests in one process. So the signed-in user and the rating flag are
     * cleared here, and the server's version and reachability are set back.
     */
    @Before
    public void resetGame() {
        GameServer.start();
        GameServer.version = "1.5.0";
        GameServer.down = false;
        MainActivity.User = null;
        GameMain.RatingWasDisplayed = false;
    }

    protected void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A new player who has played the tutorial and had today's login bonus. */
    protected GameServer.Player player() {
        GameServer.Player p = GameServer.player(UUID.randomUUID().toString());
        p.tutorialPlayed = true;
        // Marking the bonus as taken today keeps the login bonus box away. Tests that want the
        // bonus set this back to null.
        p.lastBonusDay = LocalDate.now().toString();
        return p;
    }

    /** Starts the game with the player's token kept, so it signs in by itself, and waits for GameMain's data. */
    protected GameMain openMain(GameServer.Player p) {
        // The token goes in with 3600 as its expiry, so the launched game finds a kept session.
        AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), new Oauth2AccessToken(p.token, "3600"));
        launch();
        return awaitMain();
    }

    protected GameMain awaitMain() {
        GameMain main = await(GameMain.class);
        // GameMain can be running before its data is shown; a set scrollView marks that the
        // ranking has been built.
        until("GameMain's data", () -> main.scrollView != null);
        return main;
    }

    protected void until(String what, BooleanSupplier condition) {
        // Up to 1500 rounds of 0.02 s looper time make 30 s of game time. The 2 ms real sleep
        // between rounds lets work on other threads move on.
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) return;
            advance(0.02);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void advance(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    protected <T> T await(Class<T> layerClass) {
        until(layerClass.getSimpleName(), () -> layerClass.isInstance(layer()));
        return layerClass.cast(layer());
    }

    protected CCNode layer() {
        // Takes the scene's first child as the screen layer, which is where GameShopCoin.scene
        // puts its layer.
        return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
    }

    /** The menu items of the running scene that call the given method. */
    protected List<CCMenuItem> items(String selector) {
        List<CCMenuItem> found = new ArrayList<CCMenuItem>();
        collect(CCDirector.sharedDirector().getRunningScene(), selector, found, null);
        return found;
    }

    protected void tap(String selector) {
        List<CCMenuItem> found = items(selector);
        assertFalse("no button calls " + selector, found.isEmpty());
        // With several matches the last one found is pressed. The depth-first walk reaches
        // later-added children last, so a box added on top of the screen comes after the screen's
        // own menu.
        found.get(found.size() - 1).activate();
    }

    protected void tap(String selector, int tag) {
        for (CCMenuItem item : items(selector)) {
            if (item.getTag() == tag) {
                item.activate();
                return;
            }
        }
        fail("no button calls " + selector + " with tag " + tag);
    }

    protected List<String> labels() {
        List<String> texts = new ArrayList<String>();
        collect(CCDirector.sharedDirector().getRunningScene(), null, null, texts);
        return texts;
    }

    protected void awaitLabel(String text) {
        until("label " + text, () -> labels().contains(text));
    }

    /** The box shown last on the running scene's layer, or null. */
    protected ModalBox box() {
        ModalBox box = null;
        for (CCNode child : layer().getChildren()) {
            // The loop keeps overwriting, so the last-added box, the one on top, is returned.
            if (child instanceof ModalBox) box = (ModalBox) child;
        }
        return box;
    }

    protected void assertOpened(String url) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void collect(CCNode node, String selector, List<CCMenuItem> items, List<String> texts) {
        // One walk serves both searches: a null list turns that search off, and the selector is
        // read only when items is given.
        if (texts != null && node instanceof CCLabel) texts.add(((CCLabel) node).getString());
        if (items != null && node instanceof CCMenuItem && selector.equals(((CCMenuItem) node).getSelector())) {
            items.add((CCMenuItem) node);
        }
        for (CCNode child : node.getChildren()) {
            collect(child, selector, items, texts);
        }
    }
}
