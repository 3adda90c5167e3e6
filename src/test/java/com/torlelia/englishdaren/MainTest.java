/*
 * Checks the main screen against what the server holds: the coin, level and percent labels, the
 * ranking order, the daily login bonus box, the heart countdown, the rating prompt, an unreachable
 * server, and the heart-sending and toggle buttons. Each test sets up a player on the server and
 * opens GameMain. It then changes server data or taps buttons and waits until the screen or the
 * server shows the result.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Model.ModelFriend;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;

public class MainTest extends GameTestBase {
    private static final String SERVER_ERROR = "服务器连接失败。";

    /**
     * Going to settings and back rebuilds GameMain, which loads the player again. Changes made on
     * the server in between therefore show up.
     */
    private GameMain reopenMain() {
        tap("changeGameSetting");
        await(GameSetting.class);
        tap("changeGameMain");
        return awaitMain();
    }

    private boolean hasButton(String selector, int tag) {
        for (CCMenuItem item : items(selector)) {
            if (item.getTag() == tag) return true;
        }
        return false;
    }

    @Test
    public void showsCoinsLevelPercentAndTheRankingFromTheServer() {
        GameServer.Player p = player();
        p.coins = 7;
        p.experience = 45;
        p.level = 3;
        GameMain main = openMain(p);
        assertEquals("7", main.labelCoinNumber.getString());
        assertEquals("3", main.labelLevel.getString());
        // The figures come from the server player set above: 7 coins, level 3, and 45 experience
        // shown as 25%.
        assertEquals("25%", main.labelnextLevelPercent.getString());
        List<String> names = new ArrayList<String>();
        for (ModelFriend f : MainActivity.User.Friends) names.add(f.name);
        // The player's own row is expected third, between the server's friends.
        assertEquals(Arrays.asList("小红", "小明", p.screenName, "小刚"), names);
        assertTrue(labels().containsAll(Arrays.asList("小红", "2,300", "1", "2", "3", "邀请你的朋友加入吧")));
        assertTrue(box() == null);
    }

    @Test
    public void firstVisitOfTheDayGivesALoginBonusCoinInABox() {
        GameServer.Player p = player();
        p.lastBonusDay = null;
        GameMain main = openMain(p);
        assertEquals("1", main.labelCoinNumber.getString());
        assertTrue(labels().contains("今天第一次登陆了，给您一个金币。"));
    }

    @Test
    public void heartCountdownGivesAHeartAtZeroAndStopsAtFive() {
        GameServer.Player p = player();
        p.hearts = 3;
        // The last heart was used 598 s ago. After 4 more seconds the test expects hearts to go
        // from 3 to 4, with the timer starting again at 09:5x.
        p.heartLastUseTime = System.currentTimeMillis() / 1000 - 598;
        GameMain main = openMain(p);
        advance(4);
        int nodes = main.getChildren().size();
        assertEquals(4, (int) MainActivity.User.NumberOfHeart);
        assertTrue(main.labelLeftTimeGetHeart.getString().startsWith("09:5"));
        // Forcing the remaining time to 0.4 s makes the next second cross zero and gives the fifth
        // heart. At five, the label shows the count, and two more seconds add neither a heart nor
        // a node.
        MainActivity.User.LeftGetHeartTime = 0.4f;
        advance(1);
        assertEquals(5, (int) MainActivity.User.NumberOfHeart);
        assertEquals("5个", main.labelLeftTimeGetHeart.getString());
        advance(2);
        assertEquals(5, (int) MainActivity.User.NumberOfHeart);
        assertEquals(nodes, main.getChildren().size());
    }

    @Test
    public void ratingPromptOnEverySecondPlayUntilRated() {
        GameServer.Player p = player();
        // Three plays show no prompt and four do. OK then opens the store page and marks the
        // player rated, so six plays show none.
        p.playCount = 3;
        openMain(p);
        assertTrue(box() == null);
        p.playCount = 4;
        reopenMain();
        tap("close", Consts.TAG_MODAL_BUTTON_OK);
        until("the rating", () -> p.rated && box() == null);
        assertOpened("https://play.google.com/store/apps/details?id=com.torlelia.englishdaren");
        // Without clearing this static flag, the prompt would be hidden by the flag alone. The
        // check at six plays would then never reach the rated state.
        GameMain.RatingWasDisplayed = false;
        p.playCount = 6;
        reopenMain();
        assertTrue(box() == null);
    }

    @Test
    public void unreachableServerShowsAnErrorBoxWhoseOkRestarts() {
        openMain(player());
        // The server goes down only after the first load, so it is the reload on return from
        // settings that fails.
        GameServer.down = true;
        tap("changeGameSetting");
        await(GameSetting.class);
        tap("changeGameMain");
        await(GameMain.class);
        awaitLabel(SERVER_ERROR);
        GameServer.down = false;
        // OK on the error box sends the game back to the logo scene.
        tap("close");
        await(GameLogo.class);
    }

    private static List<String> ownLabels(GameMain main) {
        List<String> texts = new ArrayList<String>();
        for (CCNode child : main.getChildren()) {
            if (child instanceof CCLabel) texts.add(((CCLabel) child).getString());
        }
        return texts;
    }

    @Test
    public void sendingAHeartInvitingAndTogglingEachRefreshTheRanking() {
        GameServer.Player p = player();
        GameServer.Friend accepting = p.friends.get(0), invited = p.friends.get(2);
        GameMain main = openMain(p);
        assertTrue(ownLabels(main).contains("2"));
        // One gift is removed on the server, so after the refresh the gift count on GameMain's own
        // labels is expected to drop from 2 to 1.
        p.gifts.remove(0);
        tap("sendGift", accepting.id);
        until("the refreshed ranking", () -> accepting.countSended == 1 && box() == null);
        assertFalse(hasButton("sendGift", accepting.id));
        assertTrue(ownLabels(main).contains("1") && !ownLabels(main).contains("2"));
        // This checks that the refresh did not leave a second settings button.
        assertEquals(1, items("changeGameSetting").size());
        tap("sendGift", invited.id);
        until("the refreshed ranking", () -> invited.countSended == 1 && box() == null);
        assertFalse(hasButton("sendGift", invited.id));
        tap("toggleReceiveGift", p.id);
        until("the refreshed ranking", () -> !p.acceptHeart && box() == null);
        // Index 2 is the player's own row. The toggle turns off taking hearts there, and the
        // toggle button stays.
        assertFalse(MainActivity.User.Friends.get(2).isAccept);
        assertTrue(hasButton("toggleReceiveGift", p.id));
    }

    @Test
    public void refusedHeartShowsTheServerErrorBox() {
        GameServer.Player p = player();
        GameServer.Friend friend = p.friends.get(0);
        openMain(p);
        // The friend stops taking hearts after the screen has loaded, so the server refuses and
        // nothing is counted.
        friend.acceptHeart = false;
        tap("sendGift", friend.id);
        awaitLabel(SERVER_ERROR);
        assertEquals(0, friend.countSended);
    }
}
