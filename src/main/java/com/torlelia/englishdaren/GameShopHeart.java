/*
 * A cocos2d screen where the player trades coins for hearts. The constructor works out screen
 * scale and logs an analytics view. getShopData then fills a fixed five-item catalogue and has
 * drawShop rebuild the layer, with one scrolling row per product. A buy tap sends a request whose
 * HTTP callback writes the static StatusServerConnected. Scheduled poll methods read that status
 * on the game loop to redraw, show message boxes or change scene. The analytics Transaction built
 * at purchase time is only sent once the poll sees success.
 */
package com.torlelia.englishdaren;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Common.ModalBox;
import com.torlelia.englishdaren.Common.Security;
import com.torlelia.englishdaren.Model.ModelShopHeart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.cocos2d.extensions.scroll.CCScrollView;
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
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.json.JSONException;
import org.json.JSONObject;

public class GameShopHeart extends CCColorLayer {

	/**
	 * Rebuilt by getShopData. Menu tags carry productId, and buyProduct maps a tag back to an
	 * index as tag - 101, so the list order must follow ids 101 upward with no gaps.
	 */
	static public ArrayList<ModelShopHeart> Products = null;
	/**
	 * Shared between the HTTP response handler, which sets ENDED or ERROR, and the scheduled
	 * waitBuyProduct poll, which acts on those values and otherwise keeps waiting.
	 */
	static public Integer StatusServerConnected = Consts.STATUS_READY;
	/**
	 * Holds the analytics transaction for the latest purchase until waitBuyProduct sends it after
	 * a successful reply.
	 */
	static public Transaction myTrans = null;
	public float scaleX = 1f, scaleY = 1f;
	public Context context = null;
	/**
	 * The modal box currently shown, or null. The poll methods close it and null it before moving
	 * on.
	 */
	public ModalBox mb = null;
	
	protected GameShopHeart(ccColor4B color) {
		super(color);

		setIsTouchEnabled(true);

		// Every position and scale below is multiplied by these ratios to the base design size.
		// For a layer twice BASE_WIDTH wide, scaleX is 2 and the close button's x of 442 becomes
		// 884.
		scaleX = this.getWidth() / Consts.BASE_WIDTH;
		scaleY = this.getHeight() / Consts.BASE_HEIGHT;
		
		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
		// Set screen name.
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
		
		// drawShop begins with removeAllChildren, so the background and close menu added above are
		// discarded and built again.
		getShopData();
	}

	/**
	 * Wraps a new opaque white shop layer in a scene for CCDirector to show.
	 */
	public static CCScene scene()
	{
		CCScene scene = CCScene.node();
		
		CCColorLayer layer = new GameShopHeart(ccColor4B.ccc4(255, 255, 255, 255));
		// add layer as a child to scene
		scene.addChild(layer);

		return scene;
	}
	
	/**
	 * Pauses sound before fading back to the main scene.
	 */
	public void changeGameMain(Object sender)
	{
		SoundEngine.sharedEngine().pauseSound();

		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameMain.scene()));
	}
	
	/**
	 * Static catalogue with consecutive ids in list order, which is what keeps the tag - 101
	 * lookup in buyProduct valid.
	 */
	public void getShopData() {
		Products = new ArrayList<ModelShopHeart>();
		
		Products.add(new ModelShopHeart(101, "Heart005", 5, 5));
		Products.add(new ModelShopHeart(102, "Heart011", 11, 10));
		Products.add(new ModelShopHeart(103, "Heart023", 23, 20));
		Products.add(new ModelShopHeart(104, "Heart050", 50, 40));
		Products.add(new ModelShopHeart(105, "Heart130", 130, 100));
		
		drawShop();
	}
	
	public void drawShop() {
		// Clearing first lets drawShop run again after a purchase without stacking duplicate rows
		// and menus.
		this.removeAllChildren(true);
		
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
		
		// Each row is 88 design units tall, and startHeight is the total content height, so five
		// products give 440.
		float oneHeight = 88f;
		float startHeight = oneHeight * Products.size();
		
		CCColorLayer scrollLayer = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 0));
		
		CCScrollView scrollView = CCScrollView.view(CGSize.zero());
		scrollView.setContentSize(CGSize.make(480f * scaleX, startHeight * scaleY));
		scrollView.bounces = false;

		scrollLayer.setContentSize(scrollView.getContentSize());
		scrollView.addChild(scrollLayer);

		CCMenu menuProduct = CCMenu.menu();
		menuProduct.setPosition(CGPoint.zero());
		menuProduct.setTag(100);
		scrollView.addChild(menuProduct, 102);		

		for(int p = 0; p < Products.size(); p++) {
			CCSprite backgroundProductItem = CCSprite.sprite("background_ranking_others.png");
			// Row p is centred at startHeight - p*88 - 42, filling from the top down. With five
			// rows, p=0 sits at 398 and p=4 at 46.
			backgroundProductItem.setPosition(210f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
			backgroundProductItem.setScaleX(scaleX);
			backgroundProductItem.setScaleY(scaleY);
			scrollView.addChild(backgroundProductItem, 100);

			CCSprite spriteHeart = CCSprite.sprite("item_heart1.png");
			spriteHeart.setPosition(40f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
			spriteHeart.setScaleX(scaleX);
			spriteHeart.setScaleY(scaleY);
			scrollView.addChild(spriteHeart, 101);
			
			CCLabel labelNumberHeart = CCLabel.makeLabel("x " + Products.get(p).countHeart, "Arial", 20f * scaleX);
			labelNumberHeart.setAnchorPoint(0f, 0.5f);
			labelNumberHeart.setColor(ccColor3B.ccc3(255, 255, 255));
			labelNumberHeart.setPosition(70f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
			scrollView.addChild(labelNumberHeart, 102);
			
			CCSprite spriteBuyItemBackground = CCSprite.sprite("background_shop_buyitem.png");
			spriteBuyItemBackground.setPosition(236f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
			spriteBuyItemBackground.setScaleX(scaleX);
			spriteBuyItemBackground.setScaleY(scaleY);
			scrollView.addChild(spriteBuyItemBackground, 101);

			CCSprite spriteCoin = CCSprite.sprite("item_coin.png");
			spriteCoin.setPosition(200f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
			spriteCoin.setScaleX(scaleX);
			spriteCoin.setScaleY(scaleY);
			scrollView.addChild(spriteCoin, 102);
			
			CCLabel labelNumberCoin = CCLabel.makeLabel("x " + Products.get(p).countCoin, "Arial", 20f * scaleX);
			labelNumberCoin.setAnchorPoint(0f, 0.5f);
			labelNumberCoin.setColor(ccColor3B.ccc3(248, 217, 48));
			labelNumberCoin.setPosition(230f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
			scrollView.addChild(labelNumberCoin, 103);
			
			// Both branches draw the same buy button tagged with productId. When the player's
			// coins cover countCoin the tap goes to buyProduct, otherwise to goShopCoin.
			if(MainActivity.User.NumberOfCoin >= Products.get(p).countCoin) {
				CCSprite spriteAddHeart1 = CCSprite.sprite("button_buy1.png");
				CCSprite spriteAddHeart2 = CCSprite.sprite("button_buy2.png");
				CCMenuItem menuItemAddHeart = CCMenuItemImage.item(spriteAddHeart1, spriteAddHeart2, this, "buyProduct");
				menuItemAddHeart.setPosition(360f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
				menuItemAddHeart.setScaleX(scaleX);
				menuItemAddHeart.setScaleY(scaleY);
				menuItemAddHeart.setTag(Products.get(p).productId);
				menuProduct.addChild(menuItemAddHeart, 103);
			}
			else {
				CCSprite spriteAddHeart1 = CCSprite.sprite("button_buy1.png");
				CCSprite spriteAddHeart2 = CCSprite.sprite("button_buy2.png");
				CCMenuItem menuItemAddHeart = CCMenuItemImage.item(spriteAddHeart1, spriteAddHeart2, this, "goShopCoin");
				menuItemAddHeart.setPosition(360f * scaleX, (startHeight - p * oneHeight - 42f) * scaleY);
				menuItemAddHeart.setScaleX(scaleX);
				menuItemAddHeart.setScaleY(scaleY);
				menuItemAddHeart.setTag(Products.get(p).productId);
				menuProduct.addChild(menuItemAddHeart, 103);
			}
		}
		
		// The view is 450 design units tall, enough for the 440-unit content of the five rows.
		scrollView.setViewSize(CGSize.make(500f * scaleX, 450f * scaleY));
		scrollView.setPosition(CGPoint.ccp(10f * scaleX, 170f * scaleY));
		scrollView.setContentOffset(CGPoint.ccp(0f * scaleX, -1f * startHeight * scaleY), false);
		
		this.addChild(scrollView, 10);
		
	}

	/**
	 * Adds a busy-indicator box only if no box is open. Status is set to DOING and the poll is
	 * scheduled before the request is sent, so the poll keeps waiting until the callback replaces
	 * DOING.
	 */
	public void buyProduct(Object sender) {
		if(mb == null) {
			mb = new ModalBox(this);
			mb.addIndicator();
		}

		StatusServerConnected = Consts.STATUS_DOING;
		schedule("waitBuyProduct", Consts.SECONDS_REFRESH_SCEHDULE);
		AsyncHttpClient client = new AsyncHttpClient();
		
		JSONObject params = null;
		int tag = 0;
		
		try {
			// params is MainActivity.Params itself, not a copy, so command and productId are
			// written into that shared object.
			params = MainActivity.Params;
			params.put("command", "buyHeart");
		
			// If the sender is not a CCMenuItemSprite, the generic catch sets ERROR and tag stays
			// 0.
			CCMenuItemSprite sp = (CCMenuItemSprite) sender;
			tag = sp.getTag();
			params.put("productId", Integer.toString(tag));
		} 
		catch(JSONException e) {
			StatusServerConnected = Consts.STATUS_ERROR;
			Tracker	myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		}
		catch(Exception e) {
			StatusServerConnected = Consts.STATUS_ERROR;
			Tracker	myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		}
		
		RequestParams serverData = Security.TechractEncrypt(params);

		String outTradeNo = getOutTradeNo();
		// Maps the button's productId to its list index. For example, tag 103 gives index 2, the
		// Heart023 entry.
		ModelShopHeart prd = Products.get(tag - 101);

		// Zero revenue, tax and shipping in CNY. Built now but sent to analytics only from
		// waitBuyProduct on success.
		myTrans = new Transaction.Builder(outTradeNo, 0)
	    		.setAffiliation("In-App Android")
	    		.setTotalTaxInMicros(0)
	    		.setShippingCostInMicros(0)
	    		.setCurrencyCode("CNY")
	    		.build();
		
		myTrans.addItem(new Transaction.Item.Builder(prd.productId.toString(), prd.productName, 0, 1)
	    		.setProductCategory("BuyHeart")
	    		.build());

		Log.d(Consts.LOG_TAG, "[GameShopHeart::buyProduct] tag=" + tag);
		Log.d(Consts.LOG_TAG, "[GameShopHeart::buyProduct] product_id=" + prd.productId.toString());
		Log.d(Consts.LOG_TAG, "[GameShopHeart::buyProduct] trans=" + myTrans.toString());
		
		client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String serverString) {
		    	boolean success = false;
		    	
		    	try {
		    		// The coin and heart counts are taken from the reply even when success is
		    		// false. Any decrypt or JSON failure leaves success false, which turns into
		    		// ERROR below.
		    		JSONObject result = Security.TechractDecrypt(serverString);
		    		success = result.getBoolean("success");
		    		MainActivity.User.NumberOfCoin = result.getInt("app_coin_number");
		    		MainActivity.User.NumberOfHeart = result.getInt("app_heart_number");
		    	} 
		    	catch(JSONException e) {
		    		success = false;
					Tracker	myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
		    	}
		    	catch(Exception e) {
		    		success = false;
					Tracker	myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
		    	}
		    	
		    	if(success == true) {
			    	StatusServerConnected = Consts.STATUS_ENDED;
		    	}
		    	else {
	    			StatusServerConnected = Consts.STATUS_ERROR;
		    	}
		    }
		    
		    @Override
		    public void onFailure(Throwable e) {
		    	StatusServerConnected = Consts.STATUS_ERROR;
		    	Tracker	myTracker = EasyTracker.getTracker();
				myTracker.sendException(e.getMessage(), false);
		    }
		});
	}
	
	/**
	 * Called every SECONDS_REFRESH_SCEHDULE and does nothing while the status is DOING. On ENDED
	 * it redraws, so the buy buttons reflect the new coin balance, sends the transaction and shows
	 * the new heart count.
	 */
	public void waitBuyProduct(float dt)
	{
		if(StatusServerConnected == Consts.STATUS_ENDED) {
			unschedule("waitBuyProduct");
			
			drawShop();

			Tracker	myTracker = EasyTracker.getTracker();
			myTracker.sendTransaction(myTrans);
			Log.d(Consts.LOG_TAG, "[GameShopHeart::waitBuyProduct] myTrans=" + myTrans.toString());
			
			mb = new ModalBox(this);
			mb.addMessageBox("支付成功。您的红心数量：" + MainActivity.User.NumberOfHeart + "个");
		}
		else if(StatusServerConnected == Consts.STATUS_ERROR) {
			unschedule("waitBuyProduct");
			
			if(mb != null) {
				mb.close();
				mb = null;
			}
			
			mb = new ModalBox(this);
			mb.addErrorMessageBox("服务器连接失败。");
			schedule("waitErrorBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
		}
	}
	
	/**
	 * Shows the not-enough-coins text as a two-argument message box and polls for the player's
	 * choice.
	 */
	public void goShopCoin(Object sender) {
		mb = new ModalBox(this);
		
		mb.addMessageBox(context.getResources().getString(R.string.app_coin_not_enough), 2);
		schedule("waitMessageBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
	}
	
	/**
	 * Only OK is checked. After it, the main scene is reloaded without a transition.
	 */
	public void waitErrorBoxClick(float dt) {
		if(mb != null && mb.isOkClicked) {
			unschedule("waitErrorBoxClick");
			mb.close();
			mb = null;
			
			restartGameMain();
		}
	}
	
	/**
	 * OK closes the box and opens the coin shop, while Cancel just closes it and stays here. The
	 * second test re-checks for null because the OK branch has already cleared mb.
	 */
	public void waitMessageBoxClick(float dt) {
		if(mb != null) {
			if(mb.isOkClicked) {
				unschedule("waitMessageBoxClick");
				mb.close();
				mb = null;
				
				changeGameShopCoin(null);
			}
			if(mb != null && mb.isCancelClicked) {
				unschedule("waitMessageBoxClick");
				mb.close();
				mb = null;
			}
		}
	}

	// Date stamp followed by random digits, cut to at most 15 characters
	static String getOutTradeNo() {
	    // The date part is always ten digits. nextInt can be negative, so a minus sign may follow,
	    // as in "0315142530" + "-123456789" giving "0315142530-1234".
	    SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.CHINA);
	    Date date = new Date();
	    String strKey = format.format(date);
	    Random r = new Random();
	    String tradeNo = strKey + r.nextInt();
	    return tradeNo.substring(0, Math.min(15, tradeNo.length()));
	}
	
	/**
	 * Swaps to the main scene at once, unlike changeGameMain, which fades and pauses sound.
	 */
	public void restartGameMain() {
		CCDirector.sharedDirector().replaceScene(GameMain.scene());
	}
	
	/**
	 * sender is not used here. waitMessageBoxClick passes null.
	 */
	public void changeGameShopCoin(Object sender)
	{
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameShopCoin.scene()));
	}
}
