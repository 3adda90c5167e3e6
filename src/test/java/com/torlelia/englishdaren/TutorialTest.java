/*
 * Runs the whole tutorial for a player marked as not having played it, signed in through a token
 * kept before launch.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import gameserver.GameServer;

import org.cocos2d.menus.CCMenuItem;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TutorialTest extends GameTestBase {
    @Test
    public void tenStagesThroughTheirButtonsThenTutorialEndedThenGameMain() {
        GameServer.Player p = player();
        p.tutorialPlayed = false;
        AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), new Oauth2AccessToken(p.token, "3600"));
        launch();
        await(GameTutorial.class);
        // Each button stays hidden until 3 seconds pass: drawStage2 to drawStage10, then
        // tutorialEnd for stage 11.
        for (int stage = 2; stage <= 11; stage++) {
            String next = stage <= 10 ? "drawStage" + stage : "tutorialEnd";
            CCMenuItem button = items(next).get(0);
            assertFalse(button.getVisible());
            advance(3);
            assertTrue(button.getVisible());
            tap(next);
            // A tapped drawStage button must be gone, but tutorialEnd may remain.
            assertTrue(stage == 11 || items(next).isEmpty());
        }
        awaitMain();
        // Reaching the main screen must set tutorialPlayed on the server's player.
        assertTrue(p.tutorialPlayed);
    }
}
