/*
 * Tests the heart and coin shops reached from the main screen. Each test sets the player's coins
 * first, then checks the payment message and the coins and hearts the server ends with.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torlelia.englishdaren.Common.Consts;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShopTest extends GameTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void heartPackIsBoughtWithCoinsAndAShortPackOffersTheCoinShop() {
        GameServer.Player p = player();
        // With 12 coins, pack 102 leaves 2, so it costs 10 coins, and hearts end at 16.
        p.coins = 12;
        openMain(p);
        tap("changeGameShopHeart");
        await(GameShopHeart.class);
        assertTrue(items("goShopCoin").size() == 3);
        tap("buyProduct", 102);
        awaitLabel("支付成功。您的红心数量：16个");
        assertEquals(2, p.coins);
        assertEquals(16, p.hearts);
        tap("close");
        // With 2 coins left, pack 101 brings the not-enough-coins box, and its OK leads to the
        // coin shop.
        tap("goShopCoin", 101);
        assertTrue(labels().contains(app.getString(R.string.app_coin_not_enough)));
        tap("close", Consts.TAG_MODAL_BUTTON_OK);
        await(GameShopCoin.class);
    }

    @Test
    public void refusedPurchaseShowsTheErrorBoxWhoseOkGoesBackToGameMain() {
        GameServer.Player p = player();
        p.coins = 5;
        openMain(p);
        tap("changeGameShopHeart");
        await(GameShopHeart.class);
        // Coins drop from 5 to 4 only after the shop has opened, and the test expects the
        // connection-failure text with hearts still at 5.
        p.coins = 4;
        tap("buyProduct", 101);
        awaitLabel("服务器连接失败。");
        assertEquals(5, p.hearts);
        tap("close");
        awaitMain();
    }

    @Test
    public void coinPackIsConfirmedThenPaymentAnswersUnpaidAndCancelBuysNothing() {
        GameServer.Player p = player();
        openMain(p);
        tap("changeGameShopCoin");
        await(GameShopCoin.class);
        tap("buyProduct", 0);
        assertTrue(labels().contains(Consts.MESSAGE_REALLY_BUY));
        // Cancel must close the confirm box without buying, so box() is null after advance(1).
        tap("close", Consts.TAG_MODAL_BUTTON_CANCEL);
        advance(1);
        assertTrue(box() == null);
        // Confirming pack 1 leads to an unpaid answer, so the failure text shows, the success text
        // doesn't, and coins stay 0.
        tap("buyProduct", 1);
        tap("close", Consts.TAG_MODAL_BUTTON_OK);
        awaitLabel("支付失败。");
        assertFalse(labels().contains("支付成功。金币稍后到账。"));
        assertEquals(0, p.coins);
        tap("changeGameMain");
        assertEquals("0", awaitMain().labelCoinNumber.getString());
    }
}
