/*
 * Shows the level-up screen as a cocos2d layer: a background, a looping two-frame light animation,
 * labels for the level reached and its rewards, and two buttons. The left button fades straight to
 * the GameOver scene. The boast button posts an encrypted request and then polls for its result:
 * boastSelf sends the request and schedules waitBoastSelf, which reads the static
 * serverConnectStatus that the HTTP callbacks write. On success it shows a message and schedules
 * waitBoxClick, which leaves for GameOver once OK is pressed. The field mb holds whichever
 * ModalBox is open: first the busy indicator, then the result message.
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

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLevelUp extends CCColorLayer {
	
	/**
	 * This is static, so it is shared by every instance and keeps its last value between visits to
	 * this screen. The HTTP callbacks write it and waitBoastSelf reads it.
	 */
	public static Integer serverConnectStatus = Consts.STATUS_READY;
	/**
	 * Layout numbers are written in base coordinates and multiplied by these factors. For example,
	 * a layer twice the base width gives scaleX 2, so an x of 240 lands at 480.
	 */
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	private Context context = null;
	private ModalBox mb = null;
	
	protected GameLevelUp(ccColor4B color) {
		super(color);
		this.setIsTouchEnabled(true);
		
		// The factors come from the layer's own size, so they can only be computed after
		// super(color) has set it up.
		scaleX = getWidth() / Consts.BASE_WIDTH;
		scaleY = getHeight() / Consts.BASE_HEIGHT;
		
		// The application context is kept for the analytics calls and the level-up sound effect.
		context =  CCDirector.sharedDirector().getActivity().getApplicationContext();
        GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
        Tracker mGaTracker = mGaInstance.getDefaultTracker();
        mGaTracker.sendView(this.getClass().getSimpleName());
        
        // Init Background
        CCSprite background = CCSprite.sprite("background_game.png");
        // With a bottom-left anchor at the origin, scaling stretches the image from the corner so
        // it fills the layer.
        background.setAnchorPoint(0, 0);
        background.setPosition(0, 0);
        background.setScaleX(scaleX);
        background.setScaleY(scaleY);
        this.addChild(background, 0);
        
        // Init animation
        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage("animation_levelup.png");
		// The sprite sheet batches sprites that share this texture, and spriteLight is its one
		// child.
		CCSpriteSheet sheet =  CCSpriteSheet.spriteSheet(texture, 1);
		this.addChild(sheet, 1);
		ArrayList<CCSpriteFrame> animFrames = new  ArrayList<CCSpriteFrame>();
 		// This cuts two 480x548 frames from the texture, side by side: i=0 takes x 0 to 480 and
 		// i=1 takes x 480 to 960.
 		for (int i = 0; i < 2; i++) {
 			CCSpriteFrame frame = CCSpriteFrame.frame(texture,
 					CGRect.make(i * 480, 0, 480, 548), CGPoint.zero());
 					animFrames.add(frame);
 		}
 		// Each frame shows for 0.5 seconds, so one full cycle takes one second.
 		CCAnimation animation = CCAnimation.animation("light_rotate", 0.5f,
 			animFrames);
 		CCSprite spriteLight = CCSprite.sprite(animFrames.get(0));
 		// A top-left anchor at base height 800 makes the light hang down from the top of the
 		// screen.
 		spriteLight.setAnchorPoint(0, 1);
 		spriteLight.setPosition(0 * scaleX, 800 * scaleY);
 		spriteLight.setScaleX(scaleX);
 		spriteLight.setScaleY(scaleY);
 		// Passing false means the sprite does not snap back to its original frame after each pass,
 		// and CCRepeatForever loops the animation until the node is removed.
 		CCAction actionRotate = CCRepeatForever.action(CCAnimate.action(animation, false));
 		spriteLight.runAction(actionRotate);
 		sheet.addChild(spriteLight, 1);
 		
 		// Init Background
        CCSprite background2 = CCSprite.sprite("background_game_levelup.png");
        // This image keeps the default centre anchor, so base point (240, 400) sets its centre.
        background2.setPosition(240 * scaleX, 400 * scaleY);
        background2.setScaleX(scaleX);
        background2.setScaleY(scaleY);
        this.addChild(background2, 2);
        
        // Add level title
    	CCLabel labelLevel = CCLabel.makeLabel(Integer.toString(MainActivity.User.LastLevel), "ArialRoundedMTBold.ttf", 60 * scaleX);
		// The label shows MainActivity.User.LastLevel as read when the layer is built.
		labelLevel.setColor(ccColor3B.ccc3(1, 59, 96));
		labelLevel.setPosition(245 * scaleX, 540 * scaleY);
		this.addChild(labelLevel, 300);
		
		// Add tips title (Get Coins)
		CCLabel labelGainCoin = CCLabel.makeLabel("+1", "Arial", 20 * scaleX);
		labelGainCoin.setAnchorPoint(0, 0.5f);
		labelGainCoin.setColor(ccColor3B.ccc3(241, 253, 55));
		labelGainCoin.setPosition(141 * scaleX, 365 * scaleY);
		this.addChild(labelGainCoin, 300);
		
		// Add tips title (Get Heart)
		CCLabel labelGainHeart = CCLabel.makeLabel("MAX", "Arial", 20 * scaleX);
		labelGainHeart.setAnchorPoint(0, 0.5f);
		labelGainHeart.setColor(ccColor3B.ccc3(241, 253, 55));
		labelGainHeart.setPosition(228 * scaleX, 365 * scaleY);
		this.addChild(labelGainHeart, 300);
		
		// Add tips title (Bonus Score)
		CCLabel labelGainBonusScore = CCLabel.makeLabel(Integer.toString(MainActivity.User.LastLevel - 1) + "%", "ArialRoundedMTBold.ttf", 30 * scaleX);
		// The bonus text is one less than the level, as a percent, so level 5 shows "4%".
		labelGainBonusScore.setAnchorPoint(0.5f, 0.5f);
		labelGainBonusScore.setColor(ccColor3B.ccc3(241, 253, 55));
		labelGainBonusScore.setPosition(340 * scaleX, 367 * scaleY);
		this.addChild(labelGainBonusScore, 300);
		
		CCSprite buttonNext1 = CCSprite.sprite("button_cancel1.png");
		CCSprite buttonNext2 = CCSprite.sprite("button_cancel2.png");
		// The selector is resolved by name, so renaming changeGameOver would break this button.
		CCMenuItem menuItemNext = CCMenuItemImage.item(buttonNext1, buttonNext2, this, "changeGameOver");
		menuItemNext.setPosition(140 * scaleX, 200 * scaleY);
		menuItemNext.setScaleX(scaleX);
		menuItemNext.setScaleY(scaleY);
		
		CCSprite buttonBoast1 = CCSprite.sprite("button_boast1.png");
		CCSprite buttonBoast2 = CCSprite.sprite("button_boast2.png");
		// This button calls boastSelf by name and passes the menu item as the sender.
		CCMenuItem menuItemBoast = CCMenuItemImage.item(buttonBoast1, buttonBoast2, this, "boastSelf");
		menuItemBoast.setPosition(340 * scaleX, 200 * scaleY);
		menuItemBoast.setScaleX(scaleX);
		menuItemBoast.setScaleY(scaleY);
		
		CCMenu menuMain = CCMenu.menu(menuItemNext, menuItemBoast);
		// Putting the menu at the origin lets the item positions above act as plain layer
		// coordinates.
		menuMain.setPosition(CGPoint.zero());
		this.addChild(menuMain, 300);
		
		// The sound plays only when the app-wide sound flag is on.
		if(MainActivity.IsPlaySound)
        	SoundEngine.sharedEngine().playEffect(context, R.raw.levelup);
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		// The opaque white layer colour stays hidden behind the full-screen background sprite.
		CCColorLayer layer = new GameLevelUp(ccColor4B.ccc4(255, 255, 255, 255));
		scene.addChild(layer);

		return scene;
	}
	
	//-----------------------------------------以下是控件事件--------------------------------------------
	public void boastSelf(Object sender) {
		
		// Polling starts before the request is sent and checks the shared status once per refresh
		// interval.
		this.schedule("waitBoastSelf", Consts.SECONDS_REFRESH_SCEHDULE);
		
		// A new indicator is made only when no box is open, so a second press reuses the existing
		// one.
		if(mb == null)
		{
			mb = new ModalBox(this);
			mb.addIndicator();
		}
		
		// Setting DOING before posting stops the poller from acting on an ENDED or ERROR left
		// behind by an earlier boast.
		serverConnectStatus = Consts.STATUS_DOING;
		
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
        Tracker mGaTracker = mGaInstance.getDefaultTracker();
        mGaTracker.sendEvent("Event", "ButtonPress", "BoastSelfLevelUp", 0L);
        
		// do http request
        AsyncHttpClient httpClient = new AsyncHttpClient();
        JSONObject sendData = null;
        try {
        	// sendData refers to the same object as MainActivity.Params, so the command and
        	// message_type keys stay on that shared object after this call.
        	sendData = MainActivity.Params;
        	sendData.put("command", "boastTo");
        	sendData.put("message_type", "LevelUp");
        } catch (JSONException e) {
        	// Any error while building the payload sets ERROR, so the poller will show the failure
        	// message.
        	serverConnectStatus = Consts.STATUS_ERROR;
        	Tracker myTracker = EasyTracker.getTracker();
            myTracker.sendException(e.getMessage(), false);
        } catch (Exception e) {
        	serverConnectStatus = Consts.STATUS_ERROR;
        	Tracker myTracker = EasyTracker.getTracker();
            myTracker.sendException(e.getMessage(), false);
        }
        // The payload is sent encrypted as form parameters and the reply is decrypted in
        // onSuccess.
        RequestParams serverData = Security.TechractEncrypt(sendData);
        
		httpClient.post(Consts.URL_GATEWAY, serverData,
		    new AsyncHttpResponseHandler() {
		
			// These fields belong to this one handler instance and only carry values between the
			// steps of onSuccess.
			JSONObject result = null;	
			boolean success = false;

	        @Override
	        public void onSuccess(String response) {
	        	try {
					result = Security.TechractDecrypt(response);
					// Only a decrypted reply with success set to true counts as a success. A
					// missing key or a decrypt error lands in the catch blocks as a failure.
					success = result.getBoolean("success");
				} catch (JSONException e) {
					success = false;
					Tracker myTracker = EasyTracker.getTracker();
		            myTracker.sendException(e.getMessage(), false);
				} catch (Exception e)
				{
					success = false;
					Tracker myTracker = EasyTracker.getTracker();
		            myTracker.sendException(e.getMessage(), false);
				}
	        	
	            // This final status is the only signal the scheduled poller sees.
	            if (success) {
	            	serverConnectStatus = Consts.STATUS_ENDED;
	            } else {
	            	serverConnectStatus = Consts.STATUS_ERROR;
	            }
	        }
	        
	        @Override
            public void onFailure(Throwable t) {
	        	// A transport failure is reported the same way as a server-side failure.
	        	serverConnectStatus = Consts.STATUS_ERROR;
	        	Tracker myTracker = EasyTracker.getTracker();
	            myTracker.sendException(t.getMessage(), false);
            }
		});
	}
	
	public void waitBoastSelf(float dt)
	{
		// Only ENDED and ERROR stop polling; while the status is DOING, the method returns and
		// waits for the next tick.
		if(serverConnectStatus == Consts.STATUS_ENDED)
		{
			//stop wait the connection
			this.unschedule("waitBoastSelf");
			
			// The busy indicator is closed before the result box opens, so the two never overlap.
			if(mb != null)
			{
				mb.close();
	    		mb = null;
			}
			
			// show the success message
			mb = new ModalBox(this);
			mb.addMessageBox(R.string.boasting_was_succeed);
			// On success the screen waits for the user to press OK before leaving.
			this.schedule("waitBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
		}
		else if(serverConnectStatus == Consts.STATUS_ERROR)
		{
			//stop wait the connection
			this.unschedule("waitBoastSelf");
			
			if(mb != null)
			{
				mb.close();
	    		mb = null;
			}
			
			// On error no further schedule is set, so the player stays on this screen and can
			// press boast again.
			mb = new ModalBox(this);
			mb.addErrorMessageBox(R.string.boasting_was_failed);
		}
	}
	
	public void waitBoxClick(float dt)
	{
		// The null check covers ticks when no box is open.
		if(mb != null && mb.isOkClicked)
		{
			//stop waiting for the click
			this.unschedule("waitBoxClick");
			
			// It passes a null sender because this call comes from the scheduler, not from a menu
			// item.
			changeGameOver(null);
		}
	}
	
	public void changeGameOver(Object sender)
	{
		// The current scene is replaced, with a fade, by a new GameOver scene.
		CCDirector.sharedDirector().replaceScene(
    			CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameOver.scene()));
	}
	
}
