/*
 * Builds a review screen listing each question played so far, read from GamePlay's static
 * QUESTIONS list up to LastQuestionNumber, as scrollable rows with a right/wrong marker, the
 * question number, the question and answer1. Everything is built in the constructor, which scene()
 * wraps in a CCScene; showContents runs last so the scale factors are already set. The done button
 * fades back to GameMain.
 */
package com.torlelia.englishdaren;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.torlelia.englishdaren.Common.Consts;

import org.cocos2d.extensions.scroll.CCScrollView;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class GameReview extends CCColorLayer {
	/**
	 * Ratios of the layer's size to the base design size; design-unit positions and scales are
	 * multiplied by them, e.g. a layer twice the base width gives scaleX 2 and the done button's x
	 * of 240 becomes 480.
	 */
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	
	public Context context = null;
	
	protected GameReview(ccColor4B color) {
		super(color);
		this.setIsTouchEnabled(true);
		
		// Must be computed before any sprite is placed, since every later position depends on
		// these values.
		scaleX = this.getWidth() / Consts.BASE_WIDTH;
		scaleY = this.getHeight() / Consts.BASE_HEIGHT;

		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
        // The analytics view is named after the runtime class's simple name.
        mGaTracker.sendView(this.getClass().getSimpleName());
        
        CCSprite background = CCSprite.sprite("background_review.png");
		background.setAnchorPoint(0, 0);
		background.setPosition(0, 0);
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
		this.addChild(background, 0);
		
		// menu
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		
		// OK
		CCSprite spriteClose1 = CCSprite.sprite("button_review_done1.png");
		CCSprite spriteClose2 = CCSprite.sprite("button_review_done2.png");
		// The menu calls the method named by this string on this layer when tapped, so renaming
		// changeGameMain silently breaks the button.
		CCMenuItem menuItemClose = CCMenuItemImage.item(spriteClose1, spriteClose2, this, "changeGameMain");
		menuItemClose.setPosition(240 * scaleX, 94 * scaleY);
		menuItemClose.setScaleX(scaleX);
		menuItemClose.setScaleY(scaleY);
		menuMain.addChild(menuItemClose, 101);
		
		this.showContents();
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();

		// Alpha 255 makes the white base layer opaque behind the background sprite.
		CCColorLayer layer = new GameReview(ccColor4B.ccc4(255, 255, 255, 255));

		// add layer as a child to scene
		scene.addChild(layer);

		// return the scene
		return scene;
	}
	
	public void showContents() {
		// One past LastQuestionNumber, so the loop bound i < lastQuestionNo covers rows 1 to
		// LastQuestionNumber and QUESTIONS indexes 0 to LastQuestionNumber - 1.
		int lastQuestionNo = GamePlay.LastQuestionNumber + 1;
		// Each row is 88 units tall. If LastQuestionNumber is 5, the loop visits rows 1 to 5 and the
		// content is 440 units high.
		float tableViewHeight =  (lastQuestionNo - 1.0f) * 88;
		
		CGSize tableViewSize = CGSize.make(480 * scaleX, scaleY * tableViewHeight);

		// Alpha 0 makes this layer invisible; it only gives the scroll view a child sized to the
		// content.
		CCColorLayer layer = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 0));

		// Created with a zero view size; the real view size is set after the rows are added.
		CCScrollView scrollView = CCScrollView.view(CGSize.zero());
		scrollView.setContentSize(tableViewSize);
		// Turning bouncing off stops the content from being dragged past its edges.
		scrollView.bounces = false;
		
		layer.setContentSize(scrollView.getContentSize());

		scrollView.addChild(layer);
		
		for (int i = 1; i < lastQuestionNo; i++) {
			Boolean is_right = GamePlay.QUESTIONS.get(i - 1).result;
			String filename1 = "background_gift_item.png";
			String filename2 = "item_review_x.png";
			// A row whose result is null draws nothing, but its 88-unit slot is still counted in
			// tableViewHeight and stays blank.
			if (is_right != null) {
				if (is_right == true) {
					filename1 = "background_ranking_self.png";
					filename2 = "item_review_o.png";
				}
				
				CCSprite backgroundGiftItem = CCSprite.sprite(filename1);
				// Rows fill downward from the top: with height 440, row 1 centres at 440 - 88 + 42
				// = 394, row 5 at 42; the question sits 18 units above that centre and the answer
				// 16 below.
				backgroundGiftItem.setPosition(210 * scaleX, (tableViewHeight - i * 88.0f + 42.0f) * scaleY);
				backgroundGiftItem.setScaleX(scaleX);
				backgroundGiftItem.setScaleY(scaleY);
				scrollView.addChild(backgroundGiftItem, 100);
				
				CCSprite spriteReviewResult = CCSprite.sprite(filename2);
				spriteReviewResult.setPosition(30 * scaleX, (tableViewHeight - i * 88.0f + 42.0f) * scaleY);
				spriteReviewResult.setScaleX(scaleX);
				spriteReviewResult.setScaleY(scaleY);
				scrollView.addChild(spriteReviewResult, 101);
				
				CCLabel labelQuestionNo = CCLabel.makeLabel("Q." + Integer.toString(i), "ArialRoundedMTBold.ttf", 30 * scaleX);
				labelQuestionNo.setColor(ccColor3B.ccc3(250, 250, 250));
				labelQuestionNo.setPosition(70 * scaleX, (tableViewHeight - i * 88.0f + 42.0f) * scaleY);
				labelQuestionNo.setAnchorPoint(0.0f, 0.5f);
				scrollView.addChild(labelQuestionNo, 100);
				
				CCLabel labelQuestion = CCLabel.makeLabel(GamePlay.QUESTIONS.get(i - 1).question, "Arial", 22 * scaleX);
				labelQuestion.setColor(ccColor3B.ccc3(250, 250, 250));
				labelQuestion.setPosition(150 * scaleX, (tableViewHeight - i * 88.0f + 60.0f) * scaleY);
				labelQuestion.setAnchorPoint(0.0f, 0.5f);
				scrollView.addChild(labelQuestion, 100);
				
				CCLabel labelAnswer = CCLabel.makeLabel(GamePlay.QUESTIONS.get(i - 1).answer1, "Arial", 22 * scaleX);
				labelAnswer.setColor(ccColor3B.ccc3(250, 250, 250));
				labelAnswer.setPosition(150 * scaleX, (tableViewHeight - i * 88.0f + 26.0f) * scaleY);
				labelAnswer.setAnchorPoint(0.0f, 0.5f);
				scrollView.addChild(labelAnswer, 100);
			}
		}

		scrollView.setViewSize(CGSize.make(500 * scaleX, 520 * scaleY));
		scrollView.setPosition(CGPoint.ccp(10 * scaleX, 165 * scaleY));
		// The offset is minus the whole content height, applied without animation.
		scrollView.setContentOffset(CGPoint.ccp(0.0f * scaleX, -1.0f * tableViewHeight * scaleY), false);
		this.addChild(scrollView, 10);
	}
	
	/**
	 * Pauses the sound engine before fading to GameMain.
	 */
	public void changeGameMain(Object sender) {
		// sound
		SoundEngine.sharedEngine().pauseSound();
		
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(Consts.SECONDS_TRANSITION,
						GameMain.scene()));
	}
}
