/*
 * Builds the loading scene and runs the app's startup chain. The scene shows a road, a progress
 * bar, an animated cyclist and a percentage label, and it preloads sounds, settings and shared
 * animation data. The chain has three steps: an HTTP version check, a Weibo OAuth login if no
 * valid stored token exists, and then an encrypted server login. When all three succeed, the scene
 * fades to the main scene or the tutorial. Network and auth callbacks only write the static status
 * fields and ProgressRate. Scheduled polling methods on the layer read those fields, move the
 * progress visuals, unschedule themselves and start the next step. Any failure shows a ModalBox,
 * and pressing OK restarts the logo scene.
 */
package com.torlelia.englishdaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Common.ModalBox;
import com.torlelia.englishdaren.Common.Security;
import com.torlelia.englishdaren.Common.Version;
import com.torlelia.englishdaren.Model.ModelAnimation;
import com.torlelia.englishdaren.Model.ModelUser;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.actions.interval.CCSequence;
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

/**
 * A layer whose constructor starts the chain. Its static fields are the only channel between the
 * asynchronous callbacks and the scheduled pollers.
 */
public class GameLoading extends CCColorLayer{

	/* 静态变量 */
	public static Float ProgressRate = 0f;
	public static String ErrorMessage = "";
	/**
	 * Set to DOING by serverLogin and to ENDED or ERROR by the login response handler or a
	 * parameter error. waitServerLogin polls it.
	 */
	public static Integer StatusServerConnect = Consts.STATUS_READY;
	/**
	 * Only AuthDialogListener writes ENDED, CANCELED or ERROR, and weiboLogin writes DOING.
	 * waitWeiboLogin polls it.
	 */
	public static Integer StatusWeiboLogin = Consts.STATUS_READY;
	/**
	 * Written by versionCheck and its response handler, and polled by waitVersionCheck.
	 */
	public static Integer StatusVersionCheck = Consts.STATUS_READY;
	/**
	 * Only meaningful once StatusVersionCheck is ENDED. It is set true when the local version is
	 * not behind the server's.
	 */
	public static Boolean IsLastestVersion = false;
	/* 成员变量 */
	public CCProgressTimer progressTimer;
	/**
	 * The cyclist strip texture; the seven animation frames are cut from it.
	 */
	public CCTexture2D texture;
	public CCSpriteSheet sheet;
	public CCSprite character;
	public CCLabel labelProgress;
	/**
	 * The ratio of the layer's size to the base design size. Every position and scale below is
	 * multiplied by it, so a layer twice as wide as BASE_WIDTH gets 2 and the layout stretches to
	 * fit.
	 */
	public float scaleX = 1f;
	public float scaleY = 1f;
	public CCSprite spriteBackgroundWeibo;
	public Activity activity = null;
	public Context context = null;
	public CCMenu menuWeibo = null;
	/**
	 * The message box currently shown. Each new error or upgrade box replaces it, and the click
	 * pollers read its isOkClicked.
	 */
	private ModalBox mb = null;
	
	/**
	 * The order matters. makeData fills the shared animation map first, and the scale factors are
	 * computed before any layout. versionCheck comes last because the polling it schedules moves
	 * character, progressTimer and labelProgress.
	 */
	protected GameLoading(ccColor4B color) {
        super(color);
        makeData();
        setIsTouchEnabled(true);
        scaleX = getWidth() / Consts.BASE_WIDTH;
		scaleY = getHeight() / Consts.BASE_HEIGHT;
		activity = CCDirector.sharedDirector().getActivity();
		context=CCDirector.sharedDirector().getActivity().getApplicationContext();
        // GoogleAnalytics 初始化
    	GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
    	Tracker mGaTracker = mGaInstance.getDefaultTracker();
    	// Reports a screen view named after this class.
    	mGaTracker.sendView(this.getClass().getSimpleName());
    	/* 加载配置数据 */
    	SharedPreferences pref=context.getSharedPreferences("WordMaster", Context.MODE_PRIVATE);
    	MainActivity.IsPlayMusic=pref.getBoolean("isPlayMusic",true);
    	MainActivity.IsPlaySound=pref.getBoolean("isPlaySound", true);
		// Keeps an existing user object, for example when the chain is re-entered after a restart,
		// and creates one only the first time.
		if (MainActivity.User==null) MainActivity.User = new ModelUser();
    	/* 加载音效 */
    	SoundEngine.sharedEngine().preloadEffect(context, R.raw.answer_yes);
    	SoundEngine.sharedEngine().preloadEffect(context, R.raw.answer_no);
    	SoundEngine.sharedEngine().preloadEffect(context, R.raw.levelup);
    	SoundEngine.sharedEngine().preloadSound(context, R.raw.title);
    	SoundEngine.sharedEngine().preloadSound(context, R.raw.gameplay);
    	/* 加载背景图片 */
        CCSprite background = CCSprite.sprite("background_loading.png");
        background.setAnchorPoint(0, 0);
        background.setPosition(0, 0);
        background.setScaleX(scaleX);
        background.setScaleY(scaleY);
		addChild(background, 0);
        /* 加载车轮背景 */
        CCSprite cycleRoad = CCSprite.sprite("cycle_road.png");
        cycleRoad.setAnchorPoint(0, 0);
        cycleRoad.setPosition(0, 20 * scaleY);
        cycleRoad.setScaleX(scaleX);
        cycleRoad.setScaleY(scaleY);
		addChild(cycleRoad, 1);
        /* 加载车轮 */
        progressTimer = CCProgressTimer.progress("cycle_road_progress.png");
        progressTimer.setType(2);
		progressTimer.setAnchorPoint(0, 0);
		progressTimer.setPosition(0, 25 * scaleY);
		progressTimer.setScaleX(scaleX);
		progressTimer.setScaleY(scaleY);
		addChild(progressTimer, 2);
		/* 加载车轮人物图片 */
		texture = CCTextureCache.sharedTextureCache().addImage("character_cycle.png");
		sheet = CCSpriteSheet.spriteSheet(texture, 1);
		addChild(sheet,102);
		ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
		// Cuts seven 100x107 frames from a horizontal strip at x = i*100, so frame 3 starts at
		// x=300. The texture must be at least 700 pixels wide.
		for( int i=0; i < 7; i++)
		{
			CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(i*100,  0 , 100, 107), CGPoint.zero());
			animFrames.add(frame);
		}
		// At 0.1s per frame, the seven frames loop every 0.7s, repeated forever below.
		CCAnimation animation = CCAnimation.animation("fly", 0.1f, animFrames);
        character = CCSprite.sprite(animFrames.get(0));
        character.setPosition(30 * scaleX, 60 * scaleY);
        character.setScaleX(0.6f * scaleX);
        character.setScaleY(0.6f * scaleY);
		CCAction flyAction = CCRepeatForever.action(CCAnimate.action(animation, false));
		character.runAction(flyAction);
		sheet.addChild(character,100);
		/* 进度label信息 */
		labelProgress = CCLabel.makeLabel("0%", "Arial", 12 * scaleX);
		labelProgress.setColor(ccColor3B.ccc3(30,30,30));
		labelProgress.setPosition(240 * scaleX, 10 * scaleY);
		addChild(labelProgress, 100);
		/* 取得微博令牌 */
		MainActivity.accessToken = AccessTokenKeeper.readAccessToken(context);
		/* 启动版本检查 */
		ProgressRate = 0f;
        versionCheck();
    }
	
    /**
     * Each call builds a fresh white, opaque layer, so entering this scene always reruns the whole
     * startup chain.
     */
    public static CCScene scene() {
        CCScene scene = CCScene.node();
        GameLoading layer = new GameLoading(ccColor4B.ccc4(255, 255, 255, 255));
        scene.addChild(layer);
        return scene;
    }

    /* 初始化程序数据 */
    public void makeData(){
   		/* 初始化【人物动画设置】数据 */
   		MainActivity.Animations = new HashMap<String, ModelAnimation>();
   		MainActivity.Animations.put("coffeecup", new ModelAnimation("animation_coffeecup.png", 24));
   		MainActivity.Animations.put("toilet", new ModelAnimation("animation_toilet.png", 12));
   		MainActivity.Animations.put("sleep", new ModelAnimation("animation_sleep.png", 12));
   		MainActivity.Animations.put("dance", new ModelAnimation("animation_dance.png", 14));
   		MainActivity.Animations.put("superman", new ModelAnimation("animation_superman.png", 2));
   		MainActivity.Animations.put("inbed", new ModelAnimation("animation_inbed.png", 25));
   		MainActivity.Animations.put("eatfish", new ModelAnimation("animation_eatfish.png", 12));
   		MainActivity.Animations.put("fishbeat", new ModelAnimation("animation_fishbeat.png", 3));
    }
    
    /* 版本检查 */
    public void versionCheck(){
    	schedule("waitVersionCheck", Consts.SECONDS_REFRESH_SCEHDULE);
    	StatusVersionCheck = Consts.STATUS_DOING;
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.post(Consts.URL_VERSION_CHECK, new JsonHttpResponseHandler() {
    	    @Override
    	    public void onSuccess(JSONObject result) {
    	    	Boolean success = false;
    	    	String localVersion = "", serverVersion = "";
				try {
					success = result.getBoolean("success");
					serverVersion = result.getString("version");
					localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		    	} catch (JSONException e) {
					success = false;
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
				}catch (PackageManager.NameNotFoundException e) {
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
		    	}catch (Exception e) {
		    		success = false;
		    		Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
				}
    	    	if (success) {
    	    		Version localV = new Version(localVersion);
    	    		Version serverV = new Version(serverVersion);
    	    		// A local version equal to or ahead of the server's, by Version's own
    	    		// ordering, counts as latest.
    	    		if (localV.compareTo(serverV) >= 0) IsLastestVersion = true;
    	    		else IsLastestVersion = false;
    	    		// The version step fills one third of the bar.
    	    		ProgressRate = 0.33f;
    	    		StatusVersionCheck = Consts.STATUS_ENDED;
    	    	}
    	    	else StatusVersionCheck = Consts.STATUS_ERROR;
    	    }
    	    @Override
    	    public void onFailure(Throwable e) {
    	    	StatusVersionCheck = Consts.STATUS_ERROR;
    	    	Tracker myTracker = EasyTracker.getTracker();
				myTracker.sendException(e.getMessage(), false);
    	    }
    	});
    	
    }
    
    /* 车轮进度检测 */
    public void waitVersionCheck(float dt){
    	Float newX = (30 + 420 * ProgressRate) * scaleX;
    	character.runAction(CCMoveTo.action(.1f, CGPoint.ccp(newX, 60 * scaleY)));
    	progressTimer.runAction(CCProgressTo.action(.1f, ProgressRate*100));
    	labelProgress.setString(String.valueOf(Math.round(ProgressRate * 100)) + "%");
    	if (StatusVersionCheck == Consts.STATUS_ENDED){
    		unschedule("waitVersionCheck");
    		// An up-to-date app goes on to login. An outdated one shows the upgrade box instead.
    		if (IsLastestVersion){
    			StatusServerConnect = Consts.STATUS_READY;
    			// A valid stored token skips the dialog and goes straight to server login.
    			if (MainActivity.accessToken.isSessionValid()){
    				Weibo.isWifi = Utility.isWifi(context);
    				serverLogin();
    			}
    			else{
    				// Builds the login dialog. The two buttons call weiboLogin and
    				// linkToWeiboRegister by method name through the menu selector, so renaming
    				// those methods breaks the buttons.
    				spriteBackgroundWeibo = CCSprite.sprite("background_dialogue_weibo.png");
    				spriteBackgroundWeibo.setPosition(240 * scaleX, 190 * scaleY);
    				spriteBackgroundWeibo.setScaleX(scaleX);
    				spriteBackgroundWeibo.setScaleY(scaleY);
    				addChild(spriteBackgroundWeibo, 1);
    				CCSprite spriteWeibo1 = CCSprite.sprite("button_weibo_login1.png");
    				CCSprite spriteWeibo2 = CCSprite.sprite("button_weibo_login2.png");
    				CCMenuItem menuItemWeibo = CCMenuItemImage.item(spriteWeibo1, spriteWeibo2, this, "weiboLogin");
    				menuItemWeibo.setPosition(150 * scaleX, 154 * scaleY);
    				menuItemWeibo.setScaleX(scaleX);
    				menuItemWeibo.setScaleY(scaleY);
    				CCSprite spriteWeiboRegister1 = CCSprite.sprite("button_weibo_register1.png");
    				CCSprite spriteWeiboRegister2 = CCSprite.sprite("button_weibo_register2.png");
    				CCMenuItem menuItemWeiboRegister = CCMenuItemImage.item(spriteWeiboRegister1, spriteWeiboRegister2, this, "linkToWeiboRegister");
    				menuItemWeiboRegister.setPosition(330 * scaleX, 154 * scaleY);
    				menuItemWeiboRegister.setScaleX(scaleX);
    				menuItemWeiboRegister.setScaleY(scaleY);
    				menuWeibo = CCMenu.menu(menuItemWeibo, menuItemWeiboRegister);
    				menuWeibo.setPosition(CGPoint.zero());
    				menuWeibo.setTag(Consts.TAG_MAIN_MENU);
    				addChild(menuWeibo, 100);
    			}
    		}else{
    			// Outdated app: shows the message and polls for OK, which opens the download page.
    			mb = new ModalBox(this);
    			String message = context.getResources().getString(R.string.is_not_lastest_version);
    			mb.addMessageBox(message);
    			schedule("waitVersionUpgradeClick", Consts.SECONDS_REFRESH_SCEHDULE);
    		}
    	}else if (StatusVersionCheck == Consts.STATUS_ERROR){
    		// Version check failed: shows the error box, and OK restarts from the logo scene.
    		unschedule("waitVersionCheck");
    		mb = new ModalBox(this);
			mb.addErrorMessageBox(R.string.version_check_failed);
			schedule("waitErrorBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
    	}
    }
    
    /* 等待用户点击升级确认 */
    public void waitVersionUpgradeClick(float dt){
    	if (mb != null && mb.isOkClicked){
    		unschedule("waitVersionUpgradeClick");
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appserver.example/download/danciAndroid/"));
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
    	}
    }
    
    /* 微博登录 */
    public void weiboLogin(Object sender){
    	MainActivity.mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://game.appserver.example");
    	StatusWeiboLogin = Consts.STATUS_DOING;
		schedule("waitWeiboLogin");
    	Activity activity = CCDirector.sharedDirector().getActivity();
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mWeibo.authorize(CCDirector.sharedDirector().getActivity(), new AuthDialogListener());	
				}
			}
		);
    }
    
    /*微博无账号链接*/
    public void linkToWeiboRegister(Object sender){
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Consts.URL_WEIBO_REGISTER));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /* 动态检查用户登录 */
    public void serverLogin(){
		schedule("waitServerLogin", Consts.SECONDS_REFRESH_SCEHDULE);
    	StatusServerConnect = Consts.STATUS_DOING;
		// menuWeibo and spriteBackgroundWeibo are created together only when the dialog was shown,
		// so checking menuWeibo covers both.
		if (menuWeibo != null){
			menuWeibo.setVisible(false);
			spriteBackgroundWeibo.setVisible(false);
		}
		// Collects the device, OS and Weibo token fields into the shared MainActivity.Params.
		MainActivity.Params = new JSONObject();
		try{
			MainActivity.Params.put("app_id", "WordMaster");
			MainActivity.Params.put("app_last_device", Build.MODEL);
			MainActivity.Params.put("app_last_os", "Android");
			MainActivity.Params.put("app_last_os_ver", Build.VERSION.RELEASE);
			MainActivity.Params.put("weibo_access_token", MainActivity.accessToken.getToken());
			// The expiry time is sent as the decimal string of its long value.
			MainActivity.Params.put("weibo_expire", Long.toString(MainActivity.accessToken.getExpiresTime()));
	    }catch (JSONException e){
	    	StatusServerConnect = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
	    }catch (Exception e){
	    	StatusServerConnect = Consts.STATUS_ERROR;
	    	Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
	    }
		// The bar moves to two thirds as soon as the request is prepared, before any response.
		ProgressRate = 0.66f;
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject params = null;
		try {
			// params is the same object as MainActivity.Params, so the "command" entry is also
			// added to the shared object.
			params = MainActivity.Params;
			params.put("command", "login");
		} catch (JSONException e) {
			StatusServerConnect = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
	    }catch (Exception e) {
	    	StatusServerConnect = Consts.STATUS_ERROR;
	    	Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		}
		// Security turns the JSON into request params. The response is decoded below with the
		// matching TechractDecrypt.
		RequestParams serverData =Security.TechractEncrypt(params);
        client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String serverString) {
				Boolean success;
				try {
					// Any decode or JSON error leaves success false and leads to the error box.
					JSONObject result = Security.TechractDecrypt(serverString);
					success = result.getBoolean("success");
					JSONObject user = result.getJSONObject("user");
					// Both user flags default to false when the field is missing or null.
					MainActivity.User.IsTutorialPlayed = false;
					if (!user.isNull("app_is_tutorial_played")) MainActivity.User.IsTutorialPlayed = user.getBoolean("app_is_tutorial_played");
					MainActivity.User.IsRated = false;
					if (!user.isNull("app_is_rated")) MainActivity.User.IsRated = user.getBoolean("app_is_rated");
				} catch (JSONException e) {
					success = false;
					e.printStackTrace();
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
					Tracker myTracker = EasyTracker.getTracker();
					myTracker.sendException(e.getMessage(), false);
				}
				// A successful login fills the bar and marks the shared user as logged in, which
				// lets waitServerLogin move to the next scene.
				if (success) {
					ProgressRate = 1f;
					MainActivity.User.IsServerLogined = true;
					StatusServerConnect = Consts.STATUS_ENDED;
				} else {
					StatusServerConnect = Consts.STATUS_ERROR;
					MainActivity.User.IsServerLogined = false;
				}
			}
			@Override
	    	public void onFailure(Throwable e){
	    		MainActivity.User.IsServerLogined = false;
	    		e.printStackTrace();
	    		StatusServerConnect = Consts.STATUS_ERROR;
	    		Tracker myTracker = EasyTracker.getTracker();
				myTracker.sendException(e.getMessage(), false);
				}
			});
    }
    
    /* 定时检查微博登录情况 */
    public void waitWeiboLogin(float dt){
    	if (StatusWeiboLogin == Consts.STATUS_ENDED){
    		unschedule("waitWeiboLogin");
    		serverLogin();
    	}else if (StatusWeiboLogin == Consts.STATUS_CANCELED){
    		unschedule("waitWeiboLogin");
    		mb = new ModalBox(this);
    		mb.addErrorMessageBox(R.string.weibo_login_canceled);
    		schedule("waitErrorBoxClick");
    	}else if (StatusWeiboLogin == Consts.STATUS_ERROR){
    		unschedule("waitWeiboLogin");
    		mb = new ModalBox(this);
    		mb.addErrorMessageBox(R.string.weibo_login_error);
    		schedule("waitErrorBoxClick");
    	}
    }
    
    /* 定时检查服务器连接情况 */
    public void waitServerLogin(float dt){
    	Float newX = (30 + 420 * ProgressRate) * scaleX;
    	character.runAction(CCMoveTo.action(.1f, CGPoint.ccp(newX, 60 * scaleY)));
    	progressTimer.runAction(CCProgressTo.action(.1f, ProgressRate*100));
    	labelProgress.setString(String.valueOf(Math.round(ProgressRate * 100)) + "%");
    	if (StatusServerConnect == Consts.STATUS_ENDED){
    		unschedule("waitServerLogin");
    		String nextSceneName = "changeGameMain";
    		if (!MainActivity.User.IsTutorialPlayed) nextSceneName = "changeGameTutorial";
    		CCAction playAction = CCSequence.actions(CCDelayTime.action(1f), CCCallFunc.action(this, nextSceneName));
    		runAction(playAction);
    	}else if (StatusServerConnect == Consts.STATUS_ERROR){
    		unschedule("waitServerLogin");
    		mb = new ModalBox(this);
    		// This message is a literal string, unlike the other error boxes, which use string
    		// resources.
    		mb.addErrorMessageBox("服务器连接失败。");
    		schedule("waitErrorBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
    	}
    }
    
    /* 等待用户点击错误框确认 */
    public void waitErrorBoxClick(float dt){
    	if (mb != null && mb.isOkClicked){
    		unschedule("waitErrorBoxClick");
    		restartGameLogo();
    	}
    }
    
    /* 跳转到GameMain */
    public void changeGameMain(){    	
        CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameMain.scene()));
    }

    /* 重新启动Logo */
    public void restartGameLogo(){
    	CCDirector.sharedDirector().replaceScene(GameLogo.scene());
    }
    
    /* 跳转到GameTutorial */
    public void changeGameTutorial(){    	
        CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameTutorial.scene()));
    }
    
	/* 微博登录验证监听器 */
	class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // Builds the token from the dialog's access_token and expires_in values.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            MainActivity.accessToken = new Oauth2AccessToken(token, expires_in);
            // Only a valid token is saved, so readAccessToken in the constructor can reuse it at
            // the next launch.
            if (MainActivity.accessToken.isSessionValid()) {
            	AccessTokenKeeper.keepAccessToken(CCDirector.sharedDirector().getActivity(), MainActivity.accessToken);
    		    StatusWeiboLogin = Consts.STATUS_ENDED;
    	    } else StatusWeiboLogin = Consts.STATUS_ERROR;
        }

        @Override
        public void onError(WeiboDialogError e) {
            StatusWeiboLogin = Consts.STATUS_ERROR;
            Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
        }

        @Override
        public void onCancel() {
        	// A dismissed dialog maps to CANCELED, which shows its own message rather than the
        	// error one.
        	StatusWeiboLogin = Consts.STATUS_CANCELED;
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	StatusWeiboLogin = Consts.STATUS_ERROR;
        	Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
        }
    }
	
}
