/*
 * Lists four coin packs, each with a buy button tagged by its index, and runs a purchase as a
 * chain of scheduled polls. A tap stores the pack index and opens a confirm box, which
 * waitMessageBoxClick polls. On OK, pay shows a busy indicator, sets the shared StatusPay to doing
 * and starts a thread that calls Alipay with an order string built from the chosen pack. That
 * thread writes the outcome to StatusPay, and waitPay reads it on the game's schedule to close the
 * indicator and show the result box. The field mb always holds whichever box is current.
 */
package com.torlelia.englishdaren;

import android.app.Activity;
import android.content.Context;

import com.alipay.android.app.sdk.AliPay;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Common.ModalBox;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 * Coin shop: coin packs paid through Alipay. Coins come from the server once Alipay tells it of the
 * payment at Consts.URL_ALIPAY_NOTIFY; nothing is granted here.
 */
public class GameShopCoin extends CCColorLayer {

	// Coin packs and their prices in yuan
	static public final int[] COINS = {10, 30, 60, 130};
	/**
	 * PRICES lines up with COINS by index, so pack 2 is 60 coins for 30 yuan. The row loop runs
	 * over COINS.length and reads PRICES[p] with the same index, so the two arrays must keep the
	 * same length.
	 */
	static public final int[] PRICES = {6, 18, 30, 60};
	/**
	 * Static, and written from the payment thread while waitPay reads it on each scheduled tick.
	 * It keeps its last value between visits, so pay sets it to doing before anything polls it.
	 */
	static public Integer StatusPay = Consts.STATUS_READY;
	public float scaleX = 1f, scaleY = 1f;
	public Context context = null;
	public ModalBox mb = null;
	public int selectedPack = 0;

	protected GameShopCoin(ccColor4B color) {
		super(color);

		setIsTouchEnabled(true);

		// These factors map positions laid out for the base screen size onto this layer. Every x,
		// y and font size below is multiplied by them.
		scaleX = this.getWidth() / Consts.BASE_WIDTH;
		scaleY = this.getHeight() / Consts.BASE_HEIGHT;

		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
		mGaTracker.sendView(this.getClass().getSimpleName());

		CCSprite background = CCSprite.sprite("background_shop_heart.png");
		background.setAnchorPoint(0f, 0f);
		background.setPosition(0f, 0f);
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
		this.addChild(background, 0);

		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);

		CCSprite spriteClose1 = CCSprite.sprite("button_close1.png");
		CCSprite spriteClose2 = CCSprite.sprite("button_close2.png");
		CCMenuItem menuItemClose = CCMenuItemImage.item(spriteClose1, spriteClose2, this, "changeGameMain");
		menuItemClose.setPosition(442f * scaleX, 718f * scaleY);
		menuItemClose.setScaleX(scaleX);
		menuItemClose.setScaleY(scaleY);
		menuMain.addChild(menuItemClose, 101);

		// Rows sit 88 base units apart, counting down from 578: p = 0 sits at 578 and p = 3 at 578
		// - 264 = 314, each then scaled by scaleY.
		float oneHeight = 88f;
		for(int p = 0; p < COINS.length; p++) {
			float y = (578f - p * oneHeight) * scaleY;

			CCSprite backgroundProductItem = CCSprite.sprite("background_ranking_others.png");
			backgroundProductItem.setPosition(220f * scaleX, y);
			backgroundProductItem.setScaleX(scaleX);
			backgroundProductItem.setScaleY(scaleY);
			this.addChild(backgroundProductItem, 1);

			CCSprite spriteCoin = CCSprite.sprite("item_coin.png");
			spriteCoin.setPosition(50f * scaleX, y);
			spriteCoin.setScaleX(scaleX);
			spriteCoin.setScaleY(scaleY);
			this.addChild(spriteCoin, 2);

			CCLabel labelNumberCoin = CCLabel.makeLabel("x " + COINS[p], "Arial", 20f * scaleX);
			labelNumberCoin.setAnchorPoint(0f, 0.5f);
			labelNumberCoin.setColor(ccColor3B.ccc3(248, 217, 48));
			labelNumberCoin.setPosition(80f * scaleX, y);
			this.addChild(labelNumberCoin, 3);

			CCSprite spriteBuyItemBackground = CCSprite.sprite("background_shop_buyitem.png");
			spriteBuyItemBackground.setPosition(246f * scaleX, y);
			spriteBuyItemBackground.setScaleX(scaleX);
			spriteBuyItemBackground.setScaleY(scaleY);
			this.addChild(spriteBuyItemBackground, 2);

			CCLabel labelPrice = CCLabel.makeLabel("¥ " + PRICES[p], "Arial", 20f * scaleX);
			labelPrice.setAnchorPoint(0f, 0.5f);
			labelPrice.setColor(ccColor3B.ccc3(255, 255, 255));
			labelPrice.setPosition(220f * scaleX, y);
			this.addChild(labelPrice, 3);

			CCSprite spriteBuy1 = CCSprite.sprite("button_buy1.png");
			CCSprite spriteBuy2 = CCSprite.sprite("button_buy2.png");
			CCMenuItem menuItemBuy = CCMenuItemImage.item(spriteBuy1, spriteBuy2, this, "buyProduct");
			menuItemBuy.setPosition(370f * scaleX, y);
			menuItemBuy.setScaleX(scaleX);
			menuItemBuy.setScaleY(scaleY);
			// The tag is the pack index that buyProduct reads back to know which row was tapped.
			menuItemBuy.setTag(p);
			menuMain.addChild(menuItemBuy, 101);
		}
	}

	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCColorLayer layer = new GameShopCoin(ccColor4B.ccc4(255, 255, 255, 255));
		scene.addChild(layer);
		return scene;
	}

	public void changeGameMain(Object sender) {
		SoundEngine.sharedEngine().pauseSound();

		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameMain.scene()));
	}

	public void buyProduct(Object sender) {
		// This relies on the sender being a sprite menu item. The index is kept until pay reads it
		// to build the order.
		selectedPack = ((CCMenuItemSprite) sender).getTag();
		mb = new ModalBox(this);
		mb.addMessageBox(Consts.MESSAGE_REALLY_BUY, 2);
		// The answer is polled rather than called back: waitMessageBoxClick checks the box's flags
		// on each tick until one is set.
		schedule("waitMessageBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
	}

	public void waitMessageBoxClick(float dt) {
		if(mb != null && mb.isOkClicked) {
			unschedule("waitMessageBoxClick");
			// Clearing mb before pay keeps a later tick from acting on the old box; pay then puts
			// its indicator into mb.
			mb = null;
			pay();
		}
		else if(mb != null && mb.isCancelClicked) {
			unschedule("waitMessageBoxClick");
			mb = null;
		}
	}

	// Alipay answers only after the payment ends, so it runs off the game's thread
	public void pay() {
		mb = new ModalBox(this);
		mb.addIndicator();

		StatusPay = Consts.STATUS_DOING;
		schedule("waitPay", Consts.SECONDS_REFRESH_SCEHDULE);

		final Activity activity = CCDirector.sharedDirector().getActivity();
		// With pack 1 chosen, the order carries subject 30 coins and total_fee 18; the trade
		// number comes from GameShopHeart.getOutTradeNo.
		final String orderInfo = "out_trade_no=\"" + GameShopHeart.getOutTradeNo() + "\""
				+ "&subject=\"" + COINS[selectedPack] + " coins\""
				+ "&total_fee=\"" + PRICES[selectedPack] + "\""
				+ "&notify_url=\"" + Consts.URL_ALIPAY_NOTIFY + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new AliPay(activity).pay(orderInfo);
				// Only a result that starts with the paid status counts as success. Any other
				// result becomes an error.
				if(result.startsWith("resultStatus={" + AliPay.STATUS_PAID + "}"))
					StatusPay = Consts.STATUS_ENDED;
				else
					StatusPay = Consts.STATUS_ERROR;
			}
		}).start();
	}

	public void waitPay(float dt) {
		// Here mb is still the indicator from pay, so it is closed before the result box takes its
		// place in mb.
		if(StatusPay == Consts.STATUS_ENDED) {
			unschedule("waitPay");
			mb.close();
			mb = new ModalBox(this);
			mb.addMessageBox("支付成功。金币稍后到账。");
		}
		else if(StatusPay == Consts.STATUS_ERROR) {
			unschedule("waitPay");
			mb.close();
			mb = new ModalBox(this);
			mb.addErrorMessageBox("支付失败。");
		}
	}
}
