/*
 * Builds the settings screen: a close button, the signed-in user's screen name, the installed
 * version name, an external link, logout, and music and sound switches. The switches are backed by
 * the "WordMaster" shared preferences; each toggle flips its key, mirrors it into a MainActivity
 * static flag and calls drawSwitch to rebuild both switch items. Every button calls a method of
 * this class by name. Logout clears the Weibo session state and returns to GameLoading.
 */
package com.torlelia.englishdaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.torlelia.englishdaren.Common.Consts;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class GameSetting extends CCColorLayer {
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	
	public Context context = null;
	/**
	 * Kept as a field because drawSwitch later removes and re-adds the switch items on this menu.
	 */
	public CCMenu menuMain = null;
	
	protected GameSetting(ccColor4B color) {
		super(color);
		this.setIsTouchEnabled(true);
		
		scaleX = this.getWidth() / Consts.BASE_WIDTH;
		scaleY = this.getHeight() / Consts.BASE_HEIGHT;

		// The application context is kept and used for preferences, the package manager and
		// starting the link activity.
		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
        mGaTracker.sendView(this.getClass().getSimpleName());
        
        CCSprite background = CCSprite.sprite("background_setting.png");
		background.setAnchorPoint(0, 0);
		background.setPosition(0, 0);
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
		this.addChild(background, 0);
		
		// menu
		menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		
		// CLOSE
		CCSprite spriteClose1 = CCSprite.sprite("button_close1.png");
		CCSprite spriteClose2 = CCSprite.sprite("button_close2.png");
		// These selector strings must match the public method names exactly, or taps do nothing.
		CCMenuItem menuItemClose = CCMenuItemImage.item(spriteClose1, spriteClose2, this, "changeGameMain");
		menuItemClose.setPosition(442 * scaleX, 718 * scaleY);
		menuItemClose.setScaleX(scaleX);
		menuItemClose.setScaleY(scaleY);
		menuMain.addChild(menuItemClose, 101);
		
		// screen name
		CCLabel labelScreenName = CCLabel.makeLabel(MainActivity.User.ScreenName, "Arial", 24 * scaleX);
		labelScreenName.setAnchorPoint(0, 0.5f);
		labelScreenName.setColor(ccColor3B.ccc3(30, 30, 30));
		labelScreenName.setPosition(172 * scaleX, 355 * scaleY);
		this.addChild(labelScreenName, 100);
		
		// Version
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Tracker myTracker = EasyTracker.getTracker();
			// The failure is reported to analytics as non-fatal (the false argument) rather than
			// rethrown.
			myTracker.sendException(e.getMessage(), false);
		}
		
		CCLabel labelVersion = CCLabel.makeLabel(versionName, "Arial", 24 * scaleX);
		labelVersion.setAnchorPoint(0, 0.5f);
		labelVersion.setColor(ccColor3B.ccc3(30, 30, 30));
		labelVersion.setPosition(172 * scaleX, 293 * scaleY);
		this.addChild(labelVersion, 100);
		
		// Page
		CCSprite spriteLink1 = CCSprite.sprite("button_speakingmax1.png");
		CCSprite spriteLink2 = CCSprite.sprite("button_speakingmax2.png");
		CCMenuItem menuItemLink = CCMenuItemImage.item(spriteLink1, spriteLink2, this, "linkToSpeakingMax");
		menuItemLink.setAnchorPoint(0, 0.5f);
		menuItemLink.setPosition(172 * scaleX, 220 * scaleY);
		menuItemLink.setScaleX(scaleX);
		menuItemLink.setScaleY(scaleY);
		menuMain.addChild(menuItemLink, 101);
		
		// Logout
		CCSprite spriteLogout1 = CCSprite.sprite("button_logout1.png");
		CCSprite spriteLogout2 = CCSprite.sprite("button_logout2.png");
		CCMenuItem menuItemLogout = CCMenuItemImage.item(spriteLogout1, spriteLogout2, this, "logout");
		menuItemLogout.setAnchorPoint(0.5f, 0.5f);
		menuItemLogout.setPosition(240 * scaleX, 118 * scaleY);
		menuItemLogout.setScaleX(scaleX);
		menuItemLogout.setScaleY(scaleY);
		menuMain.addChild(menuItemLogout, 101);
		
		this.drawSwitch();
	}
	
	/**
	 * Only logs the outcome of the end-session request; nothing waits on it or reads the response.
	 */
	public class WeiboListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			Log.d(Consts.LOG_TAG, "[GameSetting::WeiboListener::onComplete] " + response);
		}

		@Override
		public void onIOException(IOException e) {
			Log.d(Consts.LOG_TAG, "[GameSetting::WeiboListener::onIOException] " + e.toString());
			e.printStackTrace();
		}

		@Override
		public void onError(WeiboException e) {
			Log.d(Consts.LOG_TAG, "[GameSetting::WeiboListener::onError] " + e.toString());
			e.printStackTrace();
		}
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();

		CCColorLayer layer = new GameSetting(ccColor4B.ccc4(255, 255, 255, 255));

		// add layer as a child to scene
		scene.addChild(layer);

		// return the scene
		return scene;
	}

	public void changeGameMain(Object sender) {
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(Consts.SECONDS_TRANSITION,
						GameMain.scene()));
	}
	
	public void linkToSpeakingMax(Object sender) {
		Intent intent = new Intent(Intent.ACTION_VIEW , 
				   Uri.parse("http://www.partner-site.example"));
        
        // Needed because context is the application context, not an activity, and Android requires
        // a new task when starting an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
	}
	
	/**
	 * Ends the Weibo session, clears the stored access token and the static session fields, then
	 * returns to the loading scene.
	 */
	public void logout(Object sender) {
		// The token is passed here before MainActivity.accessToken is nulled below; the request
		// finishes asynchronously through WeiboListener while clearing carries on at once.
		new AccountAPI(MainActivity.accessToken).endSession(new WeiboListener());
		// Removes the stored token so it is not reused on the next launch.
		AccessTokenKeeper.clear(context);
		
		MainActivity.User = null;
		MainActivity.accessToken = null;
		MainActivity.Params = null;
		MainActivity.mWeibo = null;
		
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(Consts.SECONDS_TRANSITION,
						GameLoading.scene()));
	}
	
	/**
	 * Rebuilds both switch items from the stored preferences. Their tags let repeated calls
	 * replace the old items instead of stacking new ones. The normal image shows the current
	 * state and the pressed image the opposite one.
	 */
	public void drawSwitch() {
		SharedPreferences pref = context.getSharedPreferences("WordMaster", Context.MODE_PRIVATE);
		// Both keys default to true, so on a fresh install both switches show on.
		Boolean isPlayMusic = pref.getBoolean("isPlayMusic", true);
		Boolean isPlaySound = pref.getBoolean("isPlaySound", true);
		
		// On the first call, from the constructor, neither tagged item exists yet and nothing is
		// removed.
		CCNode menuItem1 = menuMain.getChildByTag(Consts.TAG_SETTING_PLAY_MUSIC);
		if (menuItem1 != null) {
			menuMain.removeChildByTag(Consts.TAG_SETTING_PLAY_MUSIC, true);
		}
		
		CCNode menuItem2 = menuMain.getChildByTag(Consts.TAG_SETTING_PLAY_SOUND);
		if (menuItem2 != null) {
			menuMain.removeChildByTag(Consts.TAG_SETTING_PLAY_SOUND, true);
		}
		
		String filename11;
		String filename12;
		// For example, with music on the normal image is button_on and the pressed image
		// button_off.
		if (isPlayMusic) {
			filename11 = "button_on.png";
			filename12 = "button_off.png";
		} else {
			filename11 = "button_off.png";
			filename12 = "button_on.png";
		}
		
		String filename21;
		String filename22;
		if (isPlaySound) {
			filename21 = "button_on.png";
			filename22 = "button_off.png";
		} else {
			filename21 = "button_off.png";
			filename22 = "button_on.png";
		}
		
		CCSprite spritePlayMusic1 = CCSprite.sprite(filename11);
    	CCSprite spritePlayMusic2 = CCSprite.sprite(filename12);
    	CCMenuItem menuItemPlayMusic = CCMenuItemImage.item(spritePlayMusic1, spritePlayMusic2, this, "togglePlayMusic");
    	menuItemPlayMusic.setPosition(358 * scaleX, 592 * scaleY);
    	menuItemPlayMusic.setScaleX(scaleX);
    	menuItemPlayMusic.setScaleY(scaleY);
    	// The tag is what the next drawSwitch call uses to find and remove this item.
    	menuItemPlayMusic.setTag(Consts.TAG_SETTING_PLAY_MUSIC);
    	menuMain.addChild(menuItemPlayMusic, 101);

    	CCSprite spritePlaySound1 = CCSprite.sprite(filename21);
		CCSprite spritePlaySound2 = CCSprite.sprite(filename22);
		CCMenuItem menuItemPlaySound = CCMenuItemImage.item(spritePlaySound1, spritePlaySound2, this, "togglePlaySound");
		menuItemPlaySound.setPosition(358 * scaleX, 532 * scaleY);
		menuItemPlaySound.setScaleX(scaleX);
		menuItemPlaySound.setScaleY(scaleY);
		menuItemPlaySound.setTag(Consts.TAG_SETTING_PLAY_SOUND);
		menuMain.addChild(menuItemPlaySound, 101);
	}
	
	public void togglePlayMusic(Object sender) {
		SharedPreferences pref = context.getSharedPreferences("WordMaster", Context.MODE_PRIVATE);
		// Reads the stored value with the same true default as drawSwitch, so an unset key flips
		// to false.
		Boolean isPlayMusic = pref.getBoolean("isPlayMusic", true);
		isPlayMusic = !isPlayMusic;
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isPlayMusic", isPlayMusic);
		// The write must happen before drawSwitch, which reads the preference back to choose the
		// images.
		editor.commit();
		
		// apply
		MainActivity.IsPlayMusic = isPlayMusic;
		// Turning music off pauses the engine at once; turning it on starts nothing here and only
		// sets the flag.
		if (isPlayMusic == false) 
			SoundEngine.sharedEngine().pauseSound();
		
		this.drawSwitch();
	}
	
	public void togglePlaySound(Object sender) {
		SharedPreferences pref = context.getSharedPreferences("WordMaster", Context.MODE_PRIVATE);
		Boolean isPlaySound = pref.getBoolean("isPlaySound", true);
		isPlaySound = !isPlaySound;
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isPlaySound", isPlaySound);
		editor.commit();
		
		// apply
		MainActivity.IsPlaySound = isPlaySound;
		
		this.drawSwitch();
	}
}
