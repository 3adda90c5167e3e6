/*
 * Shows a white splash layer with a full-screen logo background and reports a screen view named
 * after the class to Google Analytics. After a one-second delay it replaces itself with the
 * GameLoading scene through a fade transition. scene() wraps a new layer in a scene for the
 * director.
 */
package com.torlelia.englishdaren;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.torlelia.englishdaren.Common.Consts;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.ccColor4B;

public class GameLogo extends CCColorLayer 
{
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public Context context = null;
	protected GameLogo(ccColor4B color) 
	{
		super(color);		
		setIsTouchEnabled(true);	
		// The scale factors stretch base-layout artwork to the real layer size. For a layer twice
		// the base width, scaleX is 2.
		scaleX = getWidth() / Consts.BASE_WIDTH;
		scaleY = getHeight() / Consts.BASE_HEIGHT;
		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
		mGaTracker.sendView(this.getClass().getSimpleName());
		
		CCSprite background = CCSprite.sprite("background_logo.png");
		background.setAnchorPoint(0, 0);
		background.setPosition(0, 0);	
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
		this.addChild(background,0);
		// The delay runs as an action on this layer, so changeGameLoading is looked up by its name
		// one second after the layer starts running. Renaming that method breaks the hand-off.
		this.runAction(CCSequence.actions(CCDelayTime.action(1.0f),CCCallFunc.action(this, "changeGameLoading")));
		
	}
	
	
	public static CCScene scene() 
	{
		CCScene scene = CCScene.node();
		CCColorLayer layer = new GameLogo(ccColor4B.ccc4(0xFF, 0xFF, 0xFF, 0xFF));
		scene.addChild(layer);
		return scene;
	}
	
	public void changeGameLoading()
	{
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION,GameLoading.scene()));
	}

};
