/*
 * Builds the end-of-round screen from the scores stored on MainActivity.User and offers menu
 * actions: spend a coin to start a review, return to the main scene, and, when the last score
 * beats the weekly best, boast. Each server call posts an encrypted command built from
 * MainActivity.Params, and its asynchronous callback writes a status value. A scheduled poller
 * reads that value on the frame loop, closes the busy indicator, and then either changes scene or
 * shows a message. The coin request keeps its status in StatusServerConnected and the boast
 * request in GameLevelUp.serverConnectStatus.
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

import java.text.NumberFormat;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.json.JSONException;
import org.json.JSONObject;

public class GameOver extends CCColorLayer 
{	
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	/**
	 * Holds the one modal box on screen: busy indicator, message or error. The poll methods close
	 * it and set it back to null. useCoinForReview and boastSelf create an indicator only when it
	 * is null.
	 */
	public ModalBox mb = null;
	/**
	 * Static status written by the coin request's callbacks and read by waitUseCoinForReview. It
	 * is shared across instances and keeps its last value between scenes until the next request
	 * sets it to STATUS_DOING.
	 */
	public static Integer StatusServerConnected = Consts.STATUS_READY;
	private Context context;
	protected GameOver(ccColor4B color) 
	{
		super(color);		
		setIsTouchEnabled(true);				
		// Positions and sizes below are written in base-layout units and multiplied by these
		// factors. With scaleX 2, x=192 lands at 384.
		scaleX = getWidth() / Consts.BASE_WIDTH;
		scaleY = getHeight() / Consts.BASE_HEIGHT;
		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
		mGaTracker.sendView(this.getClass().getSimpleName());
		
				
		CCSprite background = CCSprite.sprite("background_gameover.png");
		background.setAnchorPoint(0, 0);		
		background.setPosition(0, 0);
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
		this.addChild(background,0);

		// 显示成绩
		// 总得分成绩
		String text = NumberFormat.getInstance().format(MainActivity.User.LastScore);		
		CCLabel labelScore = CCLabel.makeLabel(text,"BerlinSansFBDemi.ttf",45 * scaleX);
		labelScore.setAnchorPoint(0.5f, 0.5f);
		labelScore.setColor(ccColor3B.ccc3(1, 59, 96));
		labelScore.setPosition(192* scaleX, 486 * scaleY);
		this.addChild(labelScore, 100);
		
		// 累积正确数量
		text = Integer.toString(MainActivity.User.LastCorrectAnswer);
		CCLabel labelCorrectAnswer = CCLabel.makeLabel(text,"ArialRoundedMTBold.ttf", 20 * scaleX);
		labelCorrectAnswer.setAnchorPoint(0.5f, 0.5f);
		labelCorrectAnswer.setColor(ccColor3B.ccc3(30, 30, 30));
		labelCorrectAnswer.setPosition(196 * scaleX, 550 * scaleY);
		this.addChild(labelCorrectAnswer, 100);
		
		// 累积错误数量
		text = Integer.toString(MainActivity.User.LastIncorrectAnswer);
		CCLabel labelIncorrectAnswer = CCLabel.makeLabel(text,"ArialRoundedMTBold.ttf", 20 * scaleX);
		labelIncorrectAnswer.setAnchorPoint(0.5f, 0.5f);
		labelIncorrectAnswer.setColor(ccColor3B.ccc3(30, 30, 30));
		labelIncorrectAnswer.setPosition(196 * scaleX, 525 * scaleY);
		this.addChild(labelIncorrectAnswer, 100);
		
		// 关卡奖励得分
		text = NumberFormat.getInstance().format(MainActivity.User.LevelBonusScore);
		CCLabel labelbonusScore = CCLabel.makeLabel(text,"ArialRoundedMTBold.ttf", 20 * scaleX);
		// This label is anchored at its left edge, unlike the centred labels, so longer bonus
		// values grow rightward from x=185.
		labelbonusScore.setAnchorPoint(0, 0.5f);
		labelbonusScore.setColor(ccColor3B.ccc3(30, 30, 30));
		labelbonusScore.setPosition(185 * scaleX, 446 * scaleY);
		this.addChild(labelbonusScore, 100);
		
		// 下关进度
		text = Integer.toString(Math.round(MainActivity.User.NextLevelPercent)) + "%";
		CCLabel labelNextLevelPercent = CCLabel.makeLabel(text,"Arial", 24 * scaleX);
		labelNextLevelPercent.setColor(ccColor3B.ccc3(250, 250, 250));
		labelNextLevelPercent.setPosition(143 * scaleX, 312 * scaleY);
		this.addChild(labelNextLevelPercent, 100);
		
		// 历史总分
		text = NumberFormat.getInstance().format(MainActivity.User.CummlativeMaxScore);	
		CCLabel labelMaxScore = CCLabel.makeLabel(text,"Arial", 24 * scaleX);
		labelMaxScore.setColor(ccColor3B.ccc3(250, 250, 250));
		labelMaxScore.setPosition(293 * scaleX, 312 * scaleY);
		this.addChild(labelMaxScore, 100);
		
		CCSprite sprite = null;
		String filename = null;
		// The character image is picked by last score. 50 gives character1, 5000 gives character2,
		// and 100000 gives character3, because the second test is strict.
		if ( MainActivity.User.LastScore < 100 )
		{
			filename = "item_gameover_character1.png";
		}
		else if ( MainActivity.User.LastScore < 100000 )
		{
			filename = "item_gameover_character2.png";
		}
		else
		{
			filename = "item_gameover_character3.png";
		}
		sprite = CCSprite.sprite(filename);
		// Anchoring at the bottom centre makes the character stand on y=377 whatever the image
		// height.
		sprite.setAnchorPoint(0.5f, 0.0f);
		sprite.setPosition(396 * scaleX, 377 * scaleY);
		sprite.setScaleX(scaleX);
		sprite.setScaleY(scaleY);
		this.addChild(sprite, 0);
		
		
		CCMenuItem menuItem = null;
		
		CCMenu menuMain = CCMenu.menu();
		// The menu sits at the origin so each item's position is in layer coordinates.
		menuMain.setPosition(CGPoint.zero());
		this.addChild(menuMain,100);
		
		// review with coin
		CCSprite button_1 = CCSprite.sprite("button_review_start1.png");
		CCSprite button_2 = CCSprite.sprite("button_review_start2.png");
		// The selector string names a public method of this layer that receives the tapped item.
		// checkUserCoin, changeGameMain and boastSelf all take one Object argument.
		menuItem = CCMenuItemImage.item(button_1, button_2, this, "checkUserCoin");
		menuItem.setPosition(140 * scaleX, 189 * scaleY);
		menuItem.setScaleX(scaleX);
		menuItem.setScaleY(scaleY);
		menuMain.addChild(menuItem);
		
		// ok button
		button_1 = CCSprite.sprite("button_ok1.png");
		button_2 = CCSprite.sprite("button_ok2.png");
		menuItem = CCMenuItemImage.item(button_1, button_2, this, "changeGameMain");
		menuItem.setPosition(340 * scaleX, 189 * scaleY);
		menuItem.setScaleX(scaleX);
		menuItem.setScaleY(scaleY);
		menuMain.addChild(menuItem);	
		
		// 如果破记录，则显示“自夸”按钮
		if ( MainActivity.User.LastScore > MainActivity.User.WeekMaxScore ) 
		{
			button_1 = CCSprite.sprite("button_boast1.png");
			button_2 = CCSprite.sprite("button_boast2.png");
			menuItem = CCMenuItemImage.item(button_1, button_2, this, "boastSelf");
			menuItem.setPosition(240 * scaleX, 100 * scaleY);
			menuItem.setScaleX(scaleX);
			menuItem.setScaleY(scaleY);
			menuMain.addChild(menuItem);	
		}
	}
	
	
	public static CCScene scene() 
	{
		CCScene scene = CCScene.node();
		CCColorLayer layer = new GameOver(ccColor4B.ccc4(0xFF, 0xFF, 0xFF, 0xFF));
		scene.addChild(layer);
		return scene;
	}
	

	public void checkUserCoin(Object sender)
	{
		// With no coins, a message box is shown and polled. Its OK leads to the coin shop and its
		// cancel just closes it. Otherwise the deduction animation plays and the server request
		// starts at once.
		if ( MainActivity.User.NumberOfCoin < 1) 
		{
			mb = new ModalBox(this);
			
			mb.addMessageBox(context.getResources().getString(R.string.app_coin_not_enough), 2);
			// ModalBox clicks only set flags, so a repeating poll is needed to react to them.
			schedule("waitMessageBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
		}
		else
		{
			//添加硬币图标到画面上
			CCSprite sprite = CCSprite.sprite("item_coin.png");
			sprite.setPosition(195 * scaleX, 182 * scaleY);
			sprite.setScaleX(scaleX);
			sprite.setScaleY(scaleY);
			this.addChild(sprite, 100);
			
			//添加扣一枚硬币的提示
			String text = "-1";
			CCLabel label = CCLabel.makeLabel(text,"BerlinSansFBDemi.ttf", 30 * scaleX);
			label.setColor(ccColor3B.ccc3(247,101,94));
			label.setPosition(225 * scaleX, 196 * scaleY);
			this.addChild(label, 101);
			
			//显示-1 和硬币上移淡出动画效果 
			CCAction action = CCSpawn.actions(CCMoveBy.action(0.3f, CGPoint.ccp(0,40*scaleY)),CCFadeOut.action(1.0f));
			CCAction action2 = action.copy();
			sprite.runAction(action);
			label.runAction(action2);
			
			//开始扣硬币，并开始复习
			useCoinForReview();
			
		}
		
		
	}
	
	public void useCoinForReview()
	{
		// If a box already exists it is reused as is, and no extra indicator is added.
		if ( mb == null )
		{
			mb = new ModalBox(this);
			mb.addIndicator();
		}
		
		// The status is set to DOING before scheduling. Otherwise the poller could see an ENDED or
		// ERROR left by an earlier request and act on it at once.
		StatusServerConnected = Consts.STATUS_DOING;
		this.schedule("waitUseCoinForReview", Consts.SECONDS_REFRESH_SCEHDULE);
		
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonData = null;
		try
		{
			// This is the shared MainActivity object, not a copy, so the command key written here
			// stays on it until another request overwrites it.
			jsonData = MainActivity.Params;
			jsonData.put("command", "useCoinForReview");
		} catch (JSONException e)
		{
			StatusServerConnected = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		} catch (Exception e)
		{
			StatusServerConnected = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		}

		// The whole JSON object is encrypted into the request parameters. The reply is decrypted
		// in the same scheme before its success flag is read.
		RequestParams params = Security.TechractEncrypt(jsonData);

		client.post(Consts.URL_GATEWAY, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						boolean success = false;
						try {
							JSONObject result = Security.TechractDecrypt(response);
							success = result.getBoolean("success");
							if ( success ) {
								// The coin count is taken from the server's app_coin_number rather
								// than decremented locally, so the client matches the server after
								// a deduction.
								MainActivity.User.NumberOfCoin = result.getInt("app_coin_number");
							}												
						} catch (JSONException e) {
							success = false;
							Tracker myTracker = EasyTracker.getTracker();
							myTracker.sendException(e.getMessage(), false);
						}
						catch ( Exception e) {
							success = false;
							Tracker myTracker = EasyTracker.getTracker();
							myTracker.sendException(e.getMessage(), false);
						}
						
						// A decryption or parsing failure counts as an error, the same as an
						// explicit success of false.
						if (success) 
						{
							StatusServerConnected = Consts.STATUS_ENDED;
						} 
						else
						{
							StatusServerConnected = Consts.STATUS_ERROR;
						}
												
					}

					@Override
					public void onFailure(Throwable error) 
					{
						StatusServerConnected = Consts.STATUS_ERROR;														
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(error.getMessage(), false);
					}

		});
	}
	
	/**
	 * Runs every refresh interval while the status stays DOING, doing nothing. On ENDED it closes
	 * the indicator and switches to the review scene. On ERROR it replaces the indicator with an
	 * error box and leaves the player on this screen.
	 */
	public void waitUseCoinForReview(float dt)
	{
		if ( StatusServerConnected == Consts.STATUS_ENDED )
		{
			this.unschedule("waitUseCoinForReview");
			if ( mb != null )
			{
				mb.close();
				mb = null;
			}
			
			this.changeGameReview(null);
			
		}
		else if ( StatusServerConnected == Consts.STATUS_ERROR )
		{
			this.unschedule("waitUseCoinForReview");
			if ( mb != null )
			{
				mb.close();
				mb = null;
			}
			
			mb = new ModalBox(this);
			mb.addErrorMessageBox("服务器连接失败。");
		}
		
	}
	
	/**
	 * Polls the not-enough-coins box. OK closes it and opens the coin shop. Cancel just closes it.
	 * With neither clicked, polling continues.
	 */
	public void waitMessageBoxClick(float dt)
	{
		if ( mb != null )
		{
			if ( mb.isOkClicked )
			{
				this.unschedule("waitMessageBoxClick");
				mb.close();
				mb = null;
				changeGameShopCoin(null);
			}
			else if ( mb.isCancelClicked )
			{
				this.unschedule("waitMessageBoxClick");
				mb.close();
				mb = null;
			}
		}
		
	}
	
	public void boastSelf(Object sender)
	{				
		// Scheduling before the request is harmless because the status is set to DOING below,
		// before any callback can run.
		this.schedule("waitBoastSelf", Consts.SECONDS_REFRESH_SCEHDULE);
		
		if ( mb == null )
		{
			mb = new ModalBox(this);
			mb.addIndicator();
		}
		// The status lives on GameLevelUp rather than on this class, so that screen and this one
		// share a single value.
		GameLevelUp.serverConnectStatus = Consts.STATUS_DOING;		
				
		//Google Analytical Tracking App
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
		mGaTracker.sendEvent("Event", "ButtonPress", "BoastSelfMaxScore", 0L);
				
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonData = null;
		try
		{
			jsonData = MainActivity.Params;
			jsonData.put("command", "boastTo");
			jsonData.put("message_type", "MaxScore");			
		} catch (JSONException e)
		{
			GameLevelUp.serverConnectStatus = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		} catch (Exception e)
		{
			GameLevelUp.serverConnectStatus = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		}

		RequestParams params = Security.TechractEncrypt(jsonData);

		client.post(Consts.URL_GATEWAY, params,
				new AsyncHttpResponseHandler() {
					
					// Fields on the handler hold the decrypted reply and the flag between the try
					// block and the status decision.
					JSONObject result = null;
		    		boolean mSuccess = false;
					
					@Override
					public void onSuccess(String response) {
						
						try {
							result = Security.TechractDecrypt(response);							
							mSuccess = result.getBoolean("success");
							
						} catch (JSONException e) {
							mSuccess = false;
							Tracker myTracker = EasyTracker.getTracker();
							myTracker.sendException(e.getMessage(), false);
						}
						catch ( Exception e) {
							mSuccess = false;
							Tracker myTracker = EasyTracker.getTracker();
							myTracker.sendException(e.getMessage(), false);
						}												
						
						if (mSuccess) 
						{
							GameLevelUp.serverConnectStatus = Consts.STATUS_ENDED;
						} else
						{
							GameLevelUp.serverConnectStatus = Consts.STATUS_ERROR;
						}
												
					}

					@Override
					public void onFailure(Throwable error) 
					{
						GameLevelUp.serverConnectStatus = Consts.STATUS_ERROR;						
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(error.getMessage(), false);
					}

		});
		
	}
	
	/**
	 * Mirrors waitUseCoinForReview, but both outcomes stay on this screen. Success replaces the
	 * indicator with a confirmation box and failure with an error box. Neither outcome reschedules
	 * the poll.
	 */
	public void waitBoastSelf(float dt)
	{
		if ( GameLevelUp.serverConnectStatus == Consts.STATUS_ENDED )
		{
			this.unschedule("waitBoastSelf");
			if ( mb != null )
			{
				mb.close();
				mb = null;
			}
			
			mb = new ModalBox(this);
			mb.addMessageBox(R.string.boasting_was_succeed);
			
		}
		else if ( GameLevelUp.serverConnectStatus == Consts.STATUS_ERROR )
		{
			this.unschedule("waitBoastSelf");
			if ( mb != null )
			{
				mb.close();
				mb = null;
			}
			
			mb = new ModalBox(this);
			mb.addErrorMessageBox(R.string.boasting_was_failed);
		}
		
	}
		
	
	public void changeGameMain(Object sender)
	{
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION,GameMain.scene()));
	}
	
	/**
	 * Each scene change uses the same fade length and builds the target scene fresh through its
	 * scene() factory.
	 */
	public void changeGameReview(Object sender)
	{	
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION,GameReview.scene()));
	}
	
	public void changeGameShopCoin(Object sender)
	{
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION,GameShopCoin.scene()));
	}
	
};
