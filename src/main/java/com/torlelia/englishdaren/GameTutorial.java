/*
 * Runs a ten-screen tutorial inside one cocos2d color layer. Each drawStage method first empties
 * the layer (all but the first, which starts on a fresh layer). It then builds a background, a
 * character portrait, a two-part dialogue box, one menu button and, from stage 2 on, one or two
 * bouncing arrows. Every piece is scaled from a fixed base layout and faded in on a staggered
 * timer. Each button names the next drawStage method by string, so the screens are chained by menu
 * callbacks rather than by a counter. The last button calls tutorialEnd, which posts an encrypted
 * "tutorialEnded" command and schedules waitTutorialEnd to poll the static StatusServerConnect
 * flag that the HTTP callbacks set; success swaps in the main game scene, and failure swaps the
 * loading indicator for an error box.
 */
package com.torlelia.englishdaren;

import android.content.Context;
import android.util.Log;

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

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4B;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single layer instance lives through the whole tutorial. The stage builders share its scale
 * factors, and tutorialEnd and waitTutorialEnd share the modal box field and the static status
 * flag. Building the layer already shows stage 1, so no separate start call is needed.
 */
public class GameTutorial extends CCColorLayer {
	// architectural variables
	public float scaleX = 1.0f, scaleY = 1.0f;
	// member variables
	public int thisStage = 1;
	// the background layer
	public CCSprite background = null;
	// for Analytics tracking
	public Context context = null;
	// server staus
	public static Integer StatusServerConnect = Consts.STATUS_READY;
	// modal box object
	public ModalBox mb = null;
	public static ArrayList<String> ImageFilenames = null;

	/**
	 * Constructor for the tutorial layer
	 * 
	 * @param color
	 */
	protected GameTutorial(ccColor4B color) {
		// The color fills the layer behind the background sprite; scene() passes opaque white
		// (255, 255, 255, 255).
		super(color);
		// Touches on the buttons are handled by the CCMenu added in each stage, which sits on this
		// layer.
		setIsTouchEnabled(true);
		// 取得拡大率 - scale factors relative to the 480x800 layout
		this.scaleX = this.getWidth() / Consts.BASE_WIDTH;
		// Every coordinate in the stage methods is written for the base layout and multiplied by
		// these factors. For example, with a layer height of 1280 and a base height of 800, scaleY
		// is 1.6, and stage 1's dialogue y of 592 lands at 947.2 on screen. The factors are
		// computed once here, so the stages assume the layer size does not change afterwards.
		this.scaleY = this.getHeight() / Consts.BASE_HEIGHT;
		// 初期ステージ番号を1に設定
        // Initial stage number is set
		this.thisStage = 1;
		// Google Analytics Tracker
		this.context = CCDirector.sharedDirector().getActivity()
				.getApplicationContext();
		// The application context, not the activity, is handed to the analytics singleton, and the
		// layer keeps it in a field.
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(this.context);
		Tracker mGaTracker = mGaInstance.getDefaultTracker();
		// Records one screen view under the class's simple name, GameTutorial, each time a
		// tutorial layer is constructed. Moving from stage to stage sends nothing further.
		mGaTracker.sendView(this.getClass().getSimpleName());
		// drawing background and others now ...
		// drawing stage...
		this.drawStage1(null);
	}

	/**
	 * return the CCScene object
	 * 
	 * @return
	 */
	public static CCScene scene() {
		// Wraps a new tutorial layer in a new scene. The constructor is protected, so code outside
		// the package goes through this factory, and constructing the layer already draws stage 1.
		CCScene scene = CCScene.node();
		CCColorLayer layer = new GameTutorial(ccColor4B.ccc4(255, 255, 255, 255));
		scene.addChild(layer);
		return scene;
	}

	/**
	 * 教程序章的基础画面
	 * Tutorial "introduction" base screen
	 * @param sender
	 */
	public void drawStage1(Object sender) {
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial1.png");
		// Anchoring at the bottom-left corner and placing at the origin makes the sprite cover the
		// layer from (0,0) outward once it is scaled. With the default centre anchor, half the
		// picture would hang off the left and bottom edges.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		// X and Y are scaled independently, so the picture is stretched to the screen's aspect
		// ratio rather than keeping its own.
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		// Z-order 0 keeps the background under everything. Portrait frames, dialogue boxes and the
		// menu use 100, and the face, dialogue text and arrows drawn over them use 101.
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		spriteMaxBackground.setPosition(87f * this.scaleX, 517f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		// Starts hidden so that the fade can reveal it; the CCShow step in the sequence turns
		// visibility back on just before CCFadeIn runs.
		spriteMaxBackground.setVisible(false);
		// The timeline is the same on every stage. The frame appears at 0.5 s, the face at 1.0 s,
		// the dialogue box at 1.5 s, its text at 2.0 s, the button at 2.5 s and the arrow at 3.0
		// s, each fading in over 0.5 s. So the button is fully opaque at 3.0 s and the arrow at
		// 3.5 s.
		spriteMaxBackground.runAction(CCSequence.actions(CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		// The face sits 4 units left of and 33 units above the frame's centre in base coordinates
		// (83,550 against 87,517). Every later stage keeps that vertical gap, and only stage 9
		// shifts the face 4 units to the right instead.
		spriteMaxCharacter.setPosition(83f * this.scaleX, 550f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions(CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		// Z-order 101 draws the face over its frame at 100, so the frame shows around it.
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 1
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage11.png");
		// The dialogue box's centre is 218 units right of the frame's centre (305 against 87), and
		// stages 2 to 8 and 10 keep the same x.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		// The box appears half a second after the face, so the character is on screen before its
		// speech bubble.
		spriteDialogueBackground.runAction(CCSequence.actions(CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 1
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage12.png");
		// The text image shares the box's position exactly, so it lies over its box; only the
		// z-order (100 for the box, 101 for the text) keeps the text on top.
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		// The text fades in half a second after its box, giving the box time to reach full opacity
		// first.
		spriteDialogueContents.runAction(CCSequence.actions(CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		// CCMenu positions itself at the screen centre by default. Moving it to the origin lets
		// the item positions below be read directly as layer coordinates.
		menuMain.setPosition(CGPoint.zero());
		// The tag lets this menu be fetched with getChildByTag without keeping a reference to it.
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		// The menu shares z-order 100 with the dialogue box, and both are added above the
		// background.
		this.addChild(menuMain, 100);
		// OK button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_tutorial_ok1.png");
		// The two images give the button its normal and pressed looks.
		CCSprite spriteOk2 = CCSprite.sprite("button_tutorial_ok2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage2");
		// CCMenuItemImage calls the method named in the string on this layer by reflection,
		// passing the item as the sender. The string must match a method here that takes one
		// Object, and a mismatch is not caught when compiling. The button sits 94 units right of
		// and 47 units below the dialogue centre.
		menuItemOk.setPosition(399f * this.scaleX, 545f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		// Hidden like the other pieces until its delayed CCShow at 2.5 s.
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions(CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		// The item is added to the menu, not the layer, so the menu's touch handling drives it.
		// The next stage's removeAllChildren discards the menu along with this item, so an old
		// button cannot be tapped again.
		menuMain.addChild(menuItemOk);
	}

	/**
	 * 教程第二阶段的基础画面 Tutorial stage 2 base screen
	 * @param sender
	 */
	public void drawStage2(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial2.png");
		// The layer was emptied just above with cleanup enabled. That also stops actions still
		// running on the old children, such as the endless arrow bounce. Without it, each stage
		// would pile its sprites and live buttons on top of the previous ones.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		// Stage 2 has its own background picture; stage 3 goes back to stage 1's.
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// The portrait is 64 units lower than in stage 1 (453 against 517). The face, dialogue box
		// and button below move down by the same 64, so their relative layout is unchanged.
		spriteMaxBackground.setPosition(87f * this.scaleX, 453f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions(CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		// The face keeps the 33-unit gap above the frame (486 against 453).
		spriteMaxCharacter.setPosition(83f * this.scaleX, 486f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions(CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 2
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage21.png");
		// Centred at 528, which is 64 below stage 1's 592, in step with the portrait.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 528f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions( CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 2
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage22.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 528f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		// Text at z-order 101 over the box at 100, as in stage 1.
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// OK button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_tutorial_ok1.png");
		// The same OK images as stage 1; only the target method and the position differ.
		CCSprite spriteOk2 = CCSprite.sprite("button_tutorial_ok2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage3");
		// Tapping advances to drawStage3. The button keeps stage 1's offset from the dialogue
		// centre: 94 units right and 47 units below (399,481 against 305,528).
		menuItemOk.setPosition(399f * this.scaleX, 481f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		menuMain.addChild(menuItemOk);
		// Upward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_up.png");
		// The arrow is placed high on the screen, above the portrait and dialogue box, using the
		// upward-pointing image.
		spriteArrow.setPosition(139f * this.scaleX, 637f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		// The arrow fades in last, at 3.0 s, half a second after the button.
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		// One bounce moves the arrow up 30 units in 0.2 s and back down 30 in 0.8 s. Each cycle
		// lasts 1.0 s and ends where it started, so repeated cycles do not drift. The 30 is a raw
		// offset and is not multiplied by the scale factors.
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// This runs alongside the fade-in sequence on the same sprite, so the bounce starts at
		// once while the arrow is still hidden. It never ends on its own; it stops when the next
		// stage's removeAllChildren cleans the arrow up, or when the scene is replaced.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程第三阶段的基础画面 Tutorial stage 3 base screen
	 * @param sender
	 */
	public void drawStage3(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial1.png");
		// The background picture and the positions of the portrait, face and dialogue box are the
		// same as in stage 1.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// Frame at 87,517 and face at 83,550, identical to stage 1.
		spriteMaxBackground.setPosition(87f * this.scaleX, 517f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions( CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		spriteMaxCharacter.setPosition(83f * this.scaleX, 550f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions( CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 3
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage31.png");
		// Dialogue box back at y 592, matching the restored portrait height.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions(CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 3
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage32.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		// A fresh menu with the same tag replaces the one removed with the old children.
		this.addChild(menuMain, 100);
		// add heart button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_add_heart1.png");
		// The button uses the add-heart images instead of OK, but tapping it only advances to
		// drawStage4.
		CCSprite spriteOk2 = CCSprite.sprite("button_add_heart2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage4");
		// The button sits at 407,477, which is 102 right of and 115 below the dialogue centre,
		// farther out than the OK buttons of stages 1 and 2.
		menuItemOk.setPosition(407f * this.scaleX, 477f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// The downward arrow sits 53 units above the button and 1 unit left of its centre,
		// pointing down at it. Its bounce rises to 583 at most, 30 above its rest position.
		spriteArrow.setPosition(406f * this.scaleX, 530f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// Bounces forever from its resting place until cleaned up, like the stage 2 arrow.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程第四阶段的基础画面 Tutorial stage 4 base screen
	 * @param sender
	 */
	public void drawStage4(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial4.png");
		// This background picture is also used by stage 5.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// Portrait, face and dialogue box are at the same positions as stages 1 and 3.
		spriteMaxBackground.setPosition(87f * this.scaleX, 517f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions( CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		spriteMaxCharacter.setPosition(83f * this.scaleX, 550f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions( CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 4
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage41.png");
		// The box and text images are specific to stage 4, named like the other stages with a
		// trailing 1 for the box and 2 for the text.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions(CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 4
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage42.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// send heart button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_send_heart1.png");
		// The send-heart images take the place of stage 3's add-heart images.
		CCSprite spriteOk2 = CCSprite.sprite("button_send_heart2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage5");
		// Same spot as stage 3's button (407,477). Tapping it advances to drawStage5.
		menuItemOk.setPosition(407f * this.scaleX, 477f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// Same arrow position as stage 3, so the arrow keeps pointing at the same place on screen.
		spriteArrow.setPosition(406f * this.scaleX, 530f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		// The arrow is added after the menu but shares z-order 101 with the text, above the menu's
		// 100.
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程第五阶段的基础画面 Tutorial stage 5 base screen
	 * @param sender
	 */
	public void drawStage5(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial4.png");
		// Same background as stage 4.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// The portrait and dialogue layout is unchanged from stage 4; only the dialogue images and
		// the button differ.
		spriteMaxBackground.setPosition(87f * this.scaleX, 517f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions( CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		spriteMaxCharacter.setPosition(83f * this.scaleX, 550f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions( CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 5
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage51.png");
		// The box and text images are specific to stage 5.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions( CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 5
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage52.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 592f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// play button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_play1.png");
		// The play button images replace OK on this screen.
		CCSprite spriteOk2 = CCSprite.sprite("button_play2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage6");
		// Placed at 240,181, well below the dialogue box. Tapping it advances to drawStage6.
		menuItemOk.setPosition(240f * this.scaleX, 181f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// The arrow sits 69 units straight above the play button (250 against 181).
		spriteArrow.setPosition(240f * this.scaleX, 250f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// Bounces forever until the next stage's cleanup removes it.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程第六阶段的基础画面 Tutorial stage 6 base screen
	 * @param sender
	 */
	public void drawStage6(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial6.png");
		// A new background for stage 6.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// The portrait and dialogue box move up 126 units from stage 1 (643 against 517 for the
		// frame, 718 against 592 for the box), leaving room lower down for the answer button.
		spriteMaxBackground.setPosition(87f * this.scaleX, 643f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions( CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		// The face keeps the 33-unit gap above the frame (676 against 643).
		spriteMaxCharacter.setPosition(83f * this.scaleX, 676f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions( CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 6
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage61.png");
		// The box's centre at 718 matches the raised portrait.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 718f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions( CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 6
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage62.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 718f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// answer button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite
				.sprite("button_tutorial_answer1.png");
		// Answer button images, normal and pressed.
		CCSprite spriteOk2 = CCSprite
				.sprite("button_tutorial_answer2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage7");
		// Placed at 118,300 on the left side. Tapping it advances to drawStage7.
		menuItemOk.setPosition(118f * this.scaleX, 300f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// The arrow sits 63 units above the answer button at the same x.
		spriteArrow.setPosition(118f * this.scaleX, 363f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// Bounces forever until cleaned up.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程第七阶段的基础画面 Tutorial stage 7 base screen
	 * @param sender
	 */
	public void drawStage7(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial7.png");
		// A new background for stage 7; the portrait and dialogue box stay at stage 6's raised
		// positions.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		spriteMaxBackground.setPosition(87f * this.scaleX, 643f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions( CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		// Same face position as stage 6.
		spriteMaxCharacter.setPosition(83f * this.scaleX, 676f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions(CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 7
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage71.png");
		// The box and text images are specific to stage 7, and they sit where stage 6's did.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 718f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions(CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 7
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage72.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 718f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// OK button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_tutorial_ok1.png");
		// OK images again, as in stages 1, 2 and 7.
		CCSprite spriteOk2 = CCSprite.sprite("button_tutorial_ok2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage8");
		// The button is at 399,680, which is 38 below the dialogue centre instead of 47 as in
		// stages 1 and 2. Tapping it advances to drawStage8.
		menuItemOk.setPosition(399f * this.scaleX, 680f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// Neither arrow is over the OK button; the first is at the lower left (70,230) and the
		// second at the lower middle (240,163).
		spriteArrow.setPosition(70f * this.scaleX, 230f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// The first arrow's bounce, which repeats forever like the other stages' arrows.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
		// Downward arrow
		CCSprite spriteArrow2 = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// The second arrow uses the same image and animation as the first but a separate sprite.
		spriteArrow2.setPosition(240f * this.scaleX, 163f * this.scaleY);
		spriteArrow2.setScaleX(this.scaleX);
		spriteArrow2.setScaleY(this.scaleY);
		spriteArrow2.setVisible(false);
		// Both arrows fade in together at 3.0 s, so they appear at the same moment.
		spriteArrow2.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		// A fresh sequence is built here instead of handing the first one to a second sprite,
		// because a running action holds its own target and elapsed time.
		jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		spriteArrow2.runAction(CCRepeatForever.action(jumpingAction));
		// Both arrows share z-order 101; they do not overlap, so their order within it does not
		// matter.
		this.addChild(spriteArrow2, 101);
	}

	/**
	 * 教程第八阶段的基础画面 Tutorial stage 8 base screen
	 * @param sender
	 */
	public void drawStage8(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial8.png");
		// A new background for stage 8.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// The portrait drops to the bottom of the screen here (frame y 83), with the dialogue box
		// centred at y 158 beside it.
		spriteMaxBackground.setPosition(87f * this.scaleX, 83f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions(CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		// The face is 33 units above the frame, at 116.
		spriteMaxCharacter.setPosition(83f * this.scaleX, 116f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions(CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 8
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage81.png");
		// The box's centre at y 158 is 75 above the frame's centre, as in every stage except 9.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 158f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions( CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action(0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 8
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage82.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 158f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// boast button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_boast1.png");
		// Boast button images, normal and pressed.
		CCSprite spriteOk2 = CCSprite.sprite("button_boast2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage9");
		// Placed at 329,245, above the dialogue box. Tapping it advances to drawStage9.
		menuItemOk.setPosition(329f * this.scaleX, 245f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action( 0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// The arrow sits 60 units above the button and 1 unit left of it.
		spriteArrow.setPosition(328f * this.scaleX, 305f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// Bounces forever until cleaned up.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程第九阶段的基础画面 Tutorial stage 9 base screen
	 * @param sender
	 */
	public void drawStage9(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial9.png");
		// A new background for stage 9.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// The layout is mirrored for this stage: the portrait moves to the right side (x 393) and
		// the dialogue box to the left (x 175).
		spriteMaxBackground.setPosition(393f * this.scaleX, 343f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions( CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		// The face is 4 units right of the frame's centre here, unlike the 4-unit left offset used
		// elsewhere, and still 33 units above it.
		spriteMaxCharacter.setPosition(397f * this.scaleX, 376f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions( CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 9
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage91.png");
		// Box and text share 175,368, which is 25 above the frame's centre rather than 75 as in
		// the other stages.
		spriteDialogueBackground
				.setPosition(175f * this.scaleX, 368f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions( CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 9
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage92.png");
		spriteDialogueContents
				.setPosition(175f * this.scaleX, 368f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// review start button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_review_start1.png");
		// Review-start button images, normal and pressed.
		CCSprite spriteOk2 = CCSprite.sprite("button_review_start2.png");
		// menu item advancing to the next stage
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "drawStage10");
		// Placed at 140,190, below the dialogue box. Tapping it advances to drawStage10.
		menuItemOk.setPosition(140f * this.scaleX, 190f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action( 0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// The arrow sits 62 units above the button at the same x.
		spriteArrow.setPosition(140f * this.scaleX, 252f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// Bounces forever until the next stage's cleanup removes it.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程第十阶段的基础画面 Tutorial stage 10 base screen
	 * @param sender
	 */
	public void drawStage10(Object sender) {
		// clear the previous stage
		this.removeAllChildren(true);
		// draw background picture now
		CCSprite background = CCSprite.sprite("background_tutorial10.png");
		// A new background for the last tutorial screen.
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0.0f, 0.0f);
		background.setScaleX(this.scaleX);
		background.setScaleY(this.scaleY);
		this.addChild(background, 0);
		// Max head picture
		CCSprite spriteMaxBackground = CCSprite
				.sprite("item_tutorial_max_background.png");
		// The portrait returns to the left side, low on the screen (frame y 217), with the
		// dialogue box at y 292 beside it.
		spriteMaxBackground.setPosition(87f * this.scaleX, 217f * this.scaleY);
		spriteMaxBackground.setScaleX(this.scaleX);
		spriteMaxBackground.setScaleY(this.scaleY);
		spriteMaxBackground.setVisible(false);
		spriteMaxBackground.runAction(CCSequence.actions( CCDelayTime.action(0.5f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteMaxBackground, 100);
		// Max's Face Picture
		CCSprite spriteMaxCharacter = CCSprite
				.sprite("item_tutorial_max_character.png");
		spriteMaxCharacter.setPosition(83f * this.scaleX, 250f * this.scaleY);
		spriteMaxCharacter.setScaleX(this.scaleX);
		spriteMaxCharacter.setScaleY(this.scaleY);
		spriteMaxCharacter.setVisible(false);
		spriteMaxCharacter.runAction(CCSequence.actions( CCDelayTime.action(1.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteMaxCharacter, 101);
		// dialogue box background of stage 10
		CCSprite spriteDialogueBackground = CCSprite
				.sprite("item_tutorial_stage101.png");
		// The box's centre is 75 above the frame's centre (292 against 217), the usual gap.
		spriteDialogueBackground
				.setPosition(305f * this.scaleX, 292f * this.scaleY);
		spriteDialogueBackground.setScaleX(this.scaleX);
		spriteDialogueBackground.setScaleY(this.scaleY);
		spriteDialogueBackground.setVisible(false);
		spriteDialogueBackground.runAction(CCSequence.actions( CCDelayTime.action(1.5f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteDialogueBackground, 100);
		// dialogue box contents of stage 10
		CCSprite spriteDialogueContents = CCSprite
				.sprite("item_tutorial_stage102.png");
		spriteDialogueContents
				.setPosition(305f * this.scaleX, 292f * this.scaleY);
		spriteDialogueContents.setScaleX(this.scaleX);
		spriteDialogueContents.setScaleY(this.scaleY);
		spriteDialogueContents.setVisible(false);
		spriteDialogueContents.runAction(CCSequence.actions( CCDelayTime.action(2.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		this.addChild(spriteDialogueContents, 101);
		// menu holding the button
		CCMenu menuMain = CCMenu.menu();
		menuMain.setPosition(CGPoint.zero());
		menuMain.setTag(Consts.TAG_MAIN_MENU);
		this.addChild(menuMain, 100);
		// review done button images (normal, pressed)
		CCSprite spriteOk1 = CCSprite.sprite("button_review_done1.png");
		// Review-done button images, normal and pressed.
		CCSprite spriteOk2 = CCSprite.sprite("button_review_done2.png");
		// menu item ending the tutorial
		CCMenuItem menuItemOk = CCMenuItemImage.item(spriteOk1, spriteOk2,
				this, "tutorialEnd");
		// The last button calls tutorialEnd instead of another drawStage method. No further stage
		// is drawn, so this screen stays visible, button included, while the server request runs.
		menuItemOk.setPosition(240f * this.scaleX, 95f * this.scaleY);
		menuItemOk.setScaleX(this.scaleX);
		menuItemOk.setScaleY(this.scaleY);
		menuItemOk.setVisible(false);
		menuItemOk.runAction(CCSequence.actions( CCDelayTime.action(2.5f), CCShow.action(), CCFadeIn.action( 0.5f)));
		menuMain.addChild(menuItemOk);
		// Downward arrow
		CCSprite spriteArrow = CCSprite
				.sprite("item_tutorial_arrow_down.png");
		// The arrow sits 55 units above the review-done button at the same x.
		spriteArrow.setPosition(240f * this.scaleX, 150f * this.scaleY);
		spriteArrow.setScaleX(this.scaleX);
		spriteArrow.setScaleY(this.scaleY);
		spriteArrow.setVisible(false);
		spriteArrow.runAction(CCSequence.actions( CCDelayTime.action(3.0f), CCShow.action(), CCFadeIn.action( 0.5f)));
		CCSequence jumpingAction = CCSequence.actions(   CCMoveBy.action(0.2f, CGPoint.ccp(0, 30)), CCMoveBy.action(0.8f, CGPoint.ccp(0, -30)));
		// This arrow keeps bouncing during the server request and disappears only when the scene
		// is replaced.
		spriteArrow.runAction(CCRepeatForever.action(jumpingAction));
		this.addChild(spriteArrow, 101);
	}

	/**
	 * 教程结束处理 Notifies the server that the tutorial has ended
	 * @param sender
	 */
	public void tutorialEnd(Object sender) {
		// Only one modal box is made while mb is non-null, so a second tap during a pending
		// request does not stack a second indicator. The indicator stays up until waitTutorialEnd
		// closes the box.
		if (this.mb == null) {
			this.mb = new ModalBox(this);
			this.mb.addIndicator();
		}
		// The flag is static and outlives any earlier tutorial layer, so it is reset to DOING
		// before polling starts. A leftover ENDED or ERROR would otherwise finish the wait on the
		// first tick.
		GameTutorial.StatusServerConnect = Consts.STATUS_DOING;
		// Polling is scheduled before the request is sent, so whenever a callback sets the flag,
		// the next tick sees it. Ticks come every SECONDS_REFRESH_SCEHDULE seconds until
		// waitTutorialEnd unschedules itself.
		this.schedule("waitTutorialEnd",
				Consts.SECONDS_REFRESH_SCEHDULE);
		// A new client is created for each call to tutorialEnd.
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject params = null;
		try {
			// The shared request object from MainActivity is used by reference, not copied. The
			// put below changes that shared object, and the command key stays in it afterwards.
			params = MainActivity.Params;
			params.put("command", "tutorialEnded");
		} catch (JSONException e) {
			// A JSON failure while adding the command marks the status as ERROR, which
			// waitTutorialEnd turns into the error box on its next tick. The message is reported
			// to analytics as a non-fatal exception.
			GameTutorial.StatusServerConnect = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		} catch (Exception e) {
			// Any other exception here, for instance if MainActivity.Params is null, takes the
			// same path as a JSON failure.
			GameTutorial.StatusServerConnect = Consts.STATUS_ERROR;
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(e.getMessage(), false);
		}
		// The parameters are turned into form fields by Security.TechractEncrypt before posting.
		RequestParams serverData = Security.TechractEncrypt(params);
		// The post is asynchronous, so this method returns at once. Only the callbacks below move
		// StatusServerConnect away from DOING.
		client.post(Consts.URL_GATEWAY, serverData,
				new AsyncHttpResponseHandler() {
					// These fields belong to this handler instance and are written only inside
					// onSuccess.
					JSONObject result = null;
					boolean success = false;

					@Override
					public void onSuccess(String serverString) {
						try {
							// The reply body goes through Security.TechractDecrypt, the
							// counterpart of the encryption above. It must yield a JSON object
							// carrying a success key.
							this.result = Security
									.TechractDecrypt(serverString);
							// Logs the decrypted reply for debugging; if decryption returned null,
							// the toString call throws and the second catch below handles it.
							Log.d(Consts.LOG_TAG, "[GameTutorial::tutorialEnd] decrypted result:"
									+ this.result.toString());
							// A missing key, or a value that cannot be read as a boolean, throws a
							// JSONException and is treated as failure.
							this.success = this.result.getBoolean("success");
						} catch (JSONException e) {
							// A parse or decryption failure counts as an unsuccessful reply and is
							// sent to analytics as non-fatal.
							this.success = false;
							Tracker myTracker = EasyTracker.getTracker();
							myTracker.sendException(e.getMessage(), false);
						} catch (Exception e) {
							this.success = false;
							Tracker myTracker = EasyTracker.getTracker();
							myTracker.sendException(e.getMessage(), false);
						}
						// Only a success value of true moves the flag to ENDED. A reply that
						// decrypts but says false ends as ERROR, just like a broken reply.
						if (this.success) {
							StatusServerConnect = Consts.STATUS_ENDED;
						} else {
							StatusServerConnect = Consts.STATUS_ERROR;
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// Network and HTTP errors end the same way as a failed reply, so the
						// poller shows the error box. The throwable's message is reported as a
						// non-fatal exception.
						StatusServerConnect = Consts.STATUS_ERROR;
						Tracker myTracker = EasyTracker.getTracker();
						myTracker.sendException(e.getMessage(), false);
					}
				});
	}

	/**
	 * 教程结束各种处理下待命 Polls until the tutorial end request has finished
	 * @param dt from schedule()
	 */
	public void waitTutorialEnd(float dt) {
		// Runs once per scheduled tick. While the flag is still DOING, neither branch matches, and
		// the method returns to wait for the next tick.
		if (StatusServerConnect == Consts.STATUS_ENDED) {
			// Unscheduling first stops later ticks from running the scene change a second time.
			this.unschedule("waitTutorialEnd");
			// The loading indicator is closed and the field cleared, so a later tutorialEnd call
			// would create a new box.
			if (this.mb != null) {
				this.mb.close();
				this.mb = null;
			}
			// Only reached after the server confirmed success.
			this.changeGameMain();
		} else if (StatusServerConnect == Consts.STATUS_ERROR) {
			// Polling also stops on error; nothing retries automatically.
			this.unschedule("waitTutorialEnd");
			if (this.mb != null) {
				this.mb.close();
				this.mb = null;
			}
			// The indicator box is closed above and replaced by a new box holding the error
			// message. That box stays in mb, so a later tap on the review-done button reuses it
			// instead of adding a new indicator.
			this.mb = new ModalBox(this);
			this.mb.addErrorMessageBox("服务器连接失败。");
		}
	}

	/**
	 * 从教程画面到主页面切换
	 * Switches from the tutorial screen to the main screen
	 */
	public void changeGameMain() {
		// Builds the main scene and replaces the running one with a fade lasting
		// SECONDS_TRANSITION seconds. The tutorial layer, together with its remaining sprites and
		// actions, goes away with the old scene.
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(Consts.SECONDS_TRANSITION,
						GameMain.scene()));
	}
}
