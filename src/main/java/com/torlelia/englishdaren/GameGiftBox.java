/*
 * Builds the gift-box screen: the constructor draws the background and close button, then asks the
 * server for the gift list. getGiftData posts an encrypted command (list, get_one or get_all)
 * asynchronously, and its response handler fills the static Gifts list and sets the static
 * StatusServerConnected flag. A scheduled poll, waitGetGiftData, watches that flag from the game
 * loop. When the request ends it rebuilds the layer through drawGifts; on error it shows a modal
 * box and waits for OK before returning to the main scene. The per-gift and "receive all" buttons
 * call getGiftData again, with the button tag carrying the gift id.
 */
package com.torlelia.englishdaren;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Common.ModalBox;
import com.torlelia.englishdaren.Common.Security;
import com.torlelia.englishdaren.Model.ModelGift;

import java.util.ArrayList;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameGiftBox extends CCColorLayer {
	/**
	 * Ratio of the layer size to the base design size; every position and sprite scale is
	 * multiplied by it, e.g. with scaleX 2 the close button's x of 442 becomes 884.
	 */
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public Context context = null;
	private ModalBox mb = null;
	/**
	 * Written by the response handler and read by the poll: DOING while a request is out, then
	 * ENDED or ERROR. It is static, so getGiftData resets it to DOING before each request instead
	 * of relying on a fresh instance.
	 */
	public static Integer StatusServerConnected = Consts.STATUS_READY;
	/**
	 * Rebuilt by each successful response and read by drawGifts, which runs only after the status
	 * reaches ENDED.
	 */
	public static ArrayList<ModelGift> Gifts = null;
	protected GameGiftBox (ccColor4B color) {
		super(color);
		this.setIsTouchEnabled(true);
		scaleX = this.getWidth() / Consts.BASE_WIDTH;
		scaleY = this.getHeight() / Consts.BASE_HEIGHT;
		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
        // Get tracker.
        GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
        Tracker mGaTracker = mGaInstance.getDefaultTracker();
		// Set screen name.
		mGaTracker.sendView(this.getClass().getSimpleName());
		// background
		CCSprite background = CCSprite.sprite("background_giftbox.png");
        background.setAnchorPoint(0, 0);
        background.setPosition( 0, 0 );
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
        addChild( background, 0 );
		// button
		final CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		addChild(menuMain, 100);
		//    button close
		CCSprite spriteClose1 = CCSprite.sprite("button_close1.png");
		CCSprite spriteClose2 = CCSprite.sprite("button_close2.png");
		// The item invokes the method named by the string on this layer, so the name must match a
		// public method here.
		CCMenuItem menuItemClose = CCMenuItemImage.item(spriteClose1, spriteClose2, this, "changeGameMain");
		menuItemClose.setPosition(442 * scaleX, 718 * scaleY);
		menuItemClose.setScaleX(scaleX);
		menuItemClose.setScaleY(scaleY);
		menuMain.addChild(menuItemClose, 101);
		// A null sender selects the "list" sub-command, so the screen loads its contents as soon
		// as it is built.
		getGiftData(null);
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();		
		CCColorLayer layer = new GameGiftBox(ccColor4B.ccc4(255, 255, 255, 255));
		scene.addChild(layer);
		return scene;
	}
	
	public void changeGameMain(final Object sender) {
		SoundEngine.sharedEngine().pauseSound();
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameMain.scene()));
	}
	
	/**
	 * A null sender means "list"; otherwise the pressed button's tag is the gift id, with -1
	 * meaning receive all. The poll is scheduled before the request goes out, so it sees the ENDED
	 * or ERROR that the handler sets later.
	 */
	public void getGiftData(final Object sender) {
		StatusServerConnected = Consts.STATUS_DOING;
		schedule("waitGetGiftData", Consts.SECONDS_REFRESH_SCEHDULE);
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject params = null;
		try {    	
	    	// Keys are written into this same shared object, overwriting the values from earlier
	    	// calls.
	    	params = MainActivity.Params;
	    	params.put("command", "giftBox");
	    	String eventName;
			if (sender != null) {
				CCMenuItemSprite sp = (CCMenuItemSprite)sender; 
				int giftId = sp.getTag();
			 	// The id is sent as a string, e.g. tag 57 becomes "57" and the receive-all button
			 	// becomes "-1".
			 	params.put("gift_id", Integer.toString(giftId));
				// tag -1 is the "receive all" button
		    	if (giftId == -1) {
		    		params.put("sub_command", "get_all");
					eventName = "ReceiveAllHeart";
		    	} else {
		    		params.put("sub_command", "get_one");
					eventName = "ReceiveOneHeart";
		    	}
				// google analytics
		        // Send button click event.
				GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		        Tracker mGaTracker = mGaInstance.getDefaultTracker();
		        // The event value is the gift id, so receive-all clicks are logged with value -1.
		        mGaTracker.sendEvent("Event", "ButtonPress", eventName, (long)giftId);
			} else {
		    	// list gifts
		    	params.put("sub_command", "list");
			 	params.put("gift_id", "-1");
			}
	    } catch (JSONException e) {
	    	// An ERROR status here makes the poll show the error box.
	    	StatusServerConnected = Consts.STATUS_ERROR;
	    	// send exception event to google analytics
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
	    } catch (Exception e) {
	    	StatusServerConnected = Consts.STATUS_ERROR;
	    	// send exception event to google analytics
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
	    }
        // The parameters are encrypted into RequestParams before posting to the gateway, and the
        // reply is decrypted in onSuccess.
        RequestParams serverData  = Security.TechractEncrypt(params);
        client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String serverString) {
				// Stays true only if the reply decrypts, its success field is true and every gift
				// parses; any exception sets it false.
				boolean success = false;
				try {
					JSONObject result = Security.TechractDecrypt(serverString);
					success = result.getBoolean("success");
					if (success) {
						// A new list is built for each reply, so after get_one or get_all the
						// server's reply replaces whatever was shown before.
						Gifts = new ArrayList<ModelGift>();
						JSONArray gifts = result.getJSONArray("gifts");
						for (int i = 0; i < gifts.length(); i++) {
							JSONObject gift = gifts.getJSONObject(i);
							// A null message becomes a single space, so the message label always
							// gets non-empty text.
							String message = " ";
							if (!gift.isNull("message"))
								message = gift.getString("message");
							
							// getInt and getString throw if a key is missing, which aborts the
							// whole parse and ends in ERROR.
							Gifts.add(new ModelGift(gift.getInt("id"), gift.getString("weibo_screen_name"), 
									gift.getString("weibo_avatar_large"), gift.getString("when_created"), message));
						}
					}
				} catch (JSONException e) {
					success = false;
					// send exception event to google analytics
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
				} catch (Exception e) {
					success = false;
					// send exception event to google analytics
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
				}
				// The status is set only after the list is complete, so a poll that sees ENDED
				// always draws a fully built list.
				if (success) {
					StatusServerConnected = Consts.STATUS_ENDED;
				} else {
					StatusServerConnected = Consts.STATUS_ERROR;
				}
			}
		    @Override
			public void onFailure(Throwable e) {
				// Network or HTTP failures end the same way as a bad reply: ERROR and the error
				// box.
				StatusServerConnected = Consts.STATUS_ERROR;
				// send exception event to google analytics
				Tracker myTracker = EasyTracker.getTracker();
				myTracker.sendException(e.getMessage(), false);
			}
		});
	}
	
	/**
	 * Runs every SECONDS_REFRESH_SCEHDULE while the status is READY or DOING, and does nothing in
	 * those states. It unschedules itself before acting, so drawing or the error box happens once
	 * per request.
	 */
	public void waitGetGiftData(float elapsedTime) {
		if (StatusServerConnected == Consts.STATUS_ENDED) {
			unschedule("waitGetGiftData");
			drawGifts();
		} else if (StatusServerConnected == Consts.STATUS_ERROR) {
			unschedule("waitGetGiftData");
	        // An earlier box is closed before a new one opens, so at most one error box is held in
	        // mb.
	        if (mb != null) {
	        	mb.close();
	        	mb = null;
	        }
		    mb = new ModalBox(this);
		    mb.addErrorMessageBox("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\u3002");
			schedule("waitErrorBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
		}
	}
	
	/**
	 * Polls until the user presses OK in the error box, then reloads the main scene.
	 */
	public void waitErrorBoxClick(float elapsedTime) {
		if (mb != null && mb.isOkClicked) {
			unschedule("waitErrorBoxClick");
			this.restartGameMain();
		}
	}
	
	/**
	 * removeAllChildren(true) drops the previous list, menus and scroll view, so the background
	 * and close button must be rebuilt exactly as in the constructor.
	 */
	public void drawGifts() {
		removeAllChildren(true);
		// background
		CCSprite background = CCSprite.sprite("background_giftbox.png");
        background.setAnchorPoint(0, 0);
        background.setPosition( 0, 0 );
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
        addChild( background, 0 );
		// button
		final CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		addChild(menuMain, 100);
		//    button close
		CCSprite spriteClose1 = CCSprite.sprite("button_close1.png");
		CCSprite spriteClose2 = CCSprite.sprite("button_close2.png");
		CCMenuItem menuItemClose = CCMenuItemImage.item(spriteClose1, spriteClose2, this, "changeGameMain");
		menuItemClose.setPosition(442 * scaleX, 718 * scaleY);
		menuItemClose.setScaleX(scaleX);
		menuItemClose.setScaleY(scaleY);
		menuMain.addChild(menuItemClose, 101);	
		// A non-empty list gets the receive-all button and a scrolling row per gift; an empty one
		// gets a single centred label.
		if (Gifts.size() != 0) {
			//    button
			CCSprite spriteAddAllHeart1 = CCSprite.sprite("button_add_all_heart1.png");
			CCSprite spriteAddAllHeart2 = CCSprite.sprite("button_add_all_heart2.png");
			CCMenuItem menuItemAddAllHeart = CCMenuItemImage.item(spriteAddAllHeart1, spriteAddAllHeart2, this, "getGiftData");
			menuItemAddAllHeart.setPosition(120 * scaleX, 130 * scaleY);
			menuItemAddAllHeart.setScaleX(scaleX);
			menuItemAddAllHeart.setScaleY(scaleY);
			// getGiftData reads this tag of -1 to choose get_all.
			menuItemAddAllHeart.setTag(-1);
			menuMain.addChild(menuItemAddAllHeart, 101);
			final int numberOfGifts = Gifts.size();
			final float oneHeight = 88.0f;
			// Content height grows by 88 per gift, e.g. 5 gifts give 440, which equals the
			// 440-unit view height set below.
			final float scrollViewHeight = numberOfGifts * oneHeight;
			final CCColorLayer layer = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 0));
			CCScrollView scrollView = CCScrollView.view(CGSize.zero());
			scrollView.setContentSize(CGSize.make(480 * scaleX, scrollViewHeight * scaleY));
			scrollView.bounces = false;
			layer.setContentSize(scrollView.getContentSize());
			scrollView.addChild(layer);
			CCMenu menuGift = CCMenu.menu();
			menuGift.setPosition( CGPoint.zero() );
			menuGift.setTag(100);
			scrollView.addChild(menuGift, 102);
			for (int i = 0; i < numberOfGifts; i++) {
				// background gift item
				CCSprite backgroundGiftItem = CCSprite.sprite("background_gift_item.png");
				// Rows are laid out top-down: row i's centre is at contentHeight − i·88 − 42. For
				// 3 gifts (264) that gives rows at 222, 134 and 46 before scaling.
				backgroundGiftItem.setPosition(210 * scaleX, (scrollViewHeight - i * oneHeight - 42) * scaleY);
				backgroundGiftItem.setScaleX(scaleX);
				backgroundGiftItem.setScaleY(scaleY);
				scrollView.addChild(backgroundGiftItem, 101);
				// rank
				CCLabel labelRank = CCLabel.makeLabel(Integer.toString(i + 1), "Arial", 40 * scaleX);
				labelRank.setAnchorPoint(0, 0);
				labelRank.setColor(ccColor3B.ccc3(230, 230, 230));
				labelRank.setPosition(20 * scaleX, (scrollViewHeight - i * oneHeight - 72) * scaleY);
				scrollView.addChild(labelRank, 102);
				// friend name
				CCLabel labelFriendName = CCLabel.makeLabel(Gifts.get(i).name, "Arial", 18 * scaleX);
				labelFriendName.setAnchorPoint(0, 0);
				labelFriendName.setColor(ccColor3B.ccc3(1, 70, 78));
				labelFriendName.setPosition(80 * scaleX, (scrollViewHeight - i * oneHeight - 42) * scaleY);
				scrollView.addChild(labelFriendName, 102);
				// message
				CCLabel labelMessage = CCLabel.makeLabel(Gifts.get(i).message, "Arial", 18 * scaleX);
				labelMessage.setAnchorPoint(0, 0);
				labelMessage.setColor(ccColor3B.ccc3(255, 255, 255));
				labelMessage.setPosition(80 * scaleX, (scrollViewHeight - i * oneHeight - 72) * scaleY);
				scrollView.addChild(labelMessage, 102);	
				// send time
				String sendTime = Gifts.get(i).sendTime.substring(5,10);
				CCLabel labelSendTime = CCLabel.makeLabel(sendTime, "Arial", 14 * scaleX);
				labelSendTime.setAnchorPoint(0, 0);
				labelSendTime.setColor(ccColor3B.ccc3(90, 90, 90));
				labelSendTime.setPosition(280 * scaleX, (scrollViewHeight - i * oneHeight - 72) * scaleY);
				scrollView.addChild(labelSendTime, 102);	
				// button
			    CCSprite spriteAddHeart1 = CCSprite.sprite("button_add_heart1.png");
			    CCSprite spriteAddHeart2 = CCSprite.sprite("button_add_heart2.png");
				CCMenuItem menuItemAddHeart = CCMenuItemImage.item(spriteAddHeart1, spriteAddHeart2, this, "getGiftData");
				menuItemAddHeart.setPosition(375 * scaleX, (scrollViewHeight - i * oneHeight - 42) * scaleY);
				menuItemAddHeart.setScaleX(scaleX);
				menuItemAddHeart.setScaleY(scaleY);
				// The tag carries the server gift id, which getGiftData sends back as gift_id.
				menuItemAddHeart.setTag(Gifts.get(i).giftId);
				menuGift.addChild(menuItemAddHeart, 103);
			}
			// set scroll view to the top
			scrollView.setViewSize(CGSize.make(500 * scaleX, 440 * scaleY));
			scrollView.setPosition(CGPoint.ccp(10 * scaleX, 180 * scaleY));
			// The offset is the negated scaled content height, e.g. −440·scaleY for five gifts.
			scrollView.setContentOffset(CGPoint.ccp(0 * scaleX, - 1 * scrollViewHeight * scaleY), false);
			addChild(scrollView, 10);
		} else {
			// Shown when the server returned an empty list, centred at x 240 in base units.
			CCLabel labelNoGift = CCLabel.makeLabel("\u6ca1\u6709\u793c\u7269", CGSize.zero(), CCLabel.TextAlignment.CENTER, "Arial", 30 * scaleX);
			labelNoGift.setColor(ccColor3B.ccc3(14, 117, 131));
			labelNoGift.setPosition(240 * scaleX, 450 * scaleY);
			addChild(labelNoGift, 100);
		}
	}
	
	/**
	 * Used after the error box is acknowledged, switching to the main scene without a fade.
	 */
	public void restartGameMain() {
		CCDirector.sharedDirector().replaceScene(GameMain.scene());
	}	
}
