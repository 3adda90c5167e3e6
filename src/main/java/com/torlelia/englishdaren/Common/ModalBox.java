/*
 * Modal dialog drawn as a black layer at alpha 120 over a parent CCColorLayer. The constructor
 * turns off touch on the parent's menus, scroll views and clip nodes, works out scale factors from
 * its own size against the 480x800 design size, and attaches itself to the parent. The caller then
 * uses one of the add methods to fill it with a background sprite, labels, buttons or a looping
 * loading animation. Positions are given in design coordinates and multiplied by the scale
 * factors. Each button runs close, which records the choice in the public isOkClicked or
 * isCancelClicked flag, removes the box and restores touch on the parent.
 */
package com.torlelia.englishdaren.Common;

import android.content.Context;

import com.torlelia.englishdaren.MainActivity;
import com.torlelia.englishdaren.Model.ModelAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.extensions.scroll.CCClipNode;
import org.cocos2d.extensions.scroll.CCScrollView;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class ModalBox extends CCColorLayer {
    /**
     * Ratio of the layer's real size to the design size; every position and sprite scale in this
     * class is multiplied by these.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    /**
     * Outcome flags that the code holding the box reads. Each add method that shows a button
     * clears them first, and close sets them.
     */
    public Boolean isOkClicked = false;
    public Boolean isCancelClicked = false;

    /**
     * Only addMessageBox(String, Integer) sets this; close() with no argument counts as OK only
     * when it is below 2.
     */
    public Integer numberButton = 0;
    public CCColorLayer parent = null;

    public CCLabel labelLoading = null;

    public Integer countLoading = 0;

    public ModalBox(CCColorLayer parent) {
        // Black at alpha 120 dims the parent behind the dialog.
        super(ccColor4B.ccc4(0, 0, 0, 120));
        this.parent = parent;

        // Touch is turned off before the box attaches itself. The box's own menus hang under the
        // box and not directly under the parent, so they stay touchable.
        changeParentTouch(parent, false);

        // The layer's own size gives the scale factors, e.g. 480x800 gives 1.0 and 1.0.
        float winWidth = getWidth();
        float winHeight = getHeight();
        scaleX = winWidth / Consts.BASE_WIDTH;
        scaleY = winHeight / Consts.BASE_HEIGHT;
        // At 399, the box sits just under LAYER_MODAL_BACKGROUND and above the parent's dialogue
        // layers at 200 and 300.
        parent.addChild(this, Consts.LAYER_MODAL_BACKGROUND - 1);
    }

    // Modal窗
    public void addMessageBox(String messageInfo) {
        // A plain message gets a single OK button.
        addMessageBox(messageInfo, 1);
    }

    /**
     * message is an Android string resource id, resolved through the activity held by the shared
     * director.
     */
    public void addMessageBox(Integer message) {
        Context context = CCDirector.sharedDirector().getActivity().getApplicationContext();
        String messageInfo = context.getResources().getString(message);
        addMessageBox(messageInfo);
    }

    public void addErrorMessageBox(Integer message) {
        Context context = CCDirector.sharedDirector().getActivity().getApplicationContext();
        String messageInfo = context.getResources().getString(message);
        addErrorMessageBox(messageInfo);
    }

    /**
     * Two-button confirmation: OK and Cancel both run close, and their tags decide which flag is
     * set; numberButton keeps its previous value.
     */
    public void addRatingBox() {
        CCSprite dialogue = CCSprite.sprite("background_dialogue_rating.png");
        dialogue.setAnchorPoint(0.5f, 0.5f);
        dialogue.setPosition(240f * scaleX, 400f * scaleY);
        dialogue.setScaleX(scaleX);
        dialogue.setScaleY(scaleY);
        addChild(dialogue, Consts.LAYER_MODAL_BACKGROUND);

        // Menu
        CCMenu menuMain = CCMenu.menu();
        menuMain.setPosition(CGPoint.zero());
        addChild(menuMain, Consts.LAYER_MODAL_ITEM);

        // Button OK
        isOkClicked = false;
        // Both flags are cleared so an earlier result on this box is not read as this dialog's
        // answer.
        isCancelClicked = false;
        CCSprite spriteButtonOK1 = CCSprite.sprite("button_green_ok1.png");
        CCSprite spriteButtonOK2 = CCSprite.sprite("button_green_ok2.png");
        CCMenuItem menuItemButtonOK = CCMenuItemImage.item(spriteButtonOK1, spriteButtonOK2, this, "close");
        menuItemButtonOK.setPosition(160f * scaleX, 285f * scaleY);
        menuItemButtonOK.setScaleX(scaleX);
        menuItemButtonOK.setScaleY(scaleY);
        menuItemButtonOK.setTag(Consts.TAG_MODAL_BUTTON_OK);
        menuMain.addChild(menuItemButtonOK);

        CCSprite spriteButtonCancel1 = CCSprite.sprite("button_green_cancel1.png");
        CCSprite spriteButtonCancel2 = CCSprite.sprite("button_green_cancel2.png");
        CCMenuItem menuItemCancel = CCMenuItemImage.item(spriteButtonCancel1, spriteButtonCancel2, this, "close");
        menuItemCancel.setPosition(320f * scaleX, 285f * scaleY);
        menuItemCancel.setScaleX(scaleX);
        menuItemCancel.setScaleY(scaleY);
        menuItemCancel.setTag(Consts.TAG_MODAL_BUTTON_CANCEL);
        menuMain.addChild(menuItemCancel);
    }

    /**
     * Fixed event notice with a single OK button; unlike the other builders it does not clear
     * isOkClicked.
     */
    public void addEventBox() {
        CCSprite dialogue = CCSprite.sprite("background_common_dialogue.png");
        dialogue.setAnchorPoint(0.5f, 0.5f);
        dialogue.setPosition(240f * scaleX, 400f * scaleY);
        dialogue.setScaleX(scaleX);
        dialogue.setScaleY(scaleY);
        addChild(dialogue, Consts.LAYER_MODAL_BACKGROUND);

        // Label
        CCLabel labelTitle = CCLabel.makeLabel("二月份活动", "Arial", 28f * scaleX);
        labelTitle.setAnchorPoint(0.5f, 0.5f);
        labelTitle.setColor(ccColor3B.ccc3(1, 59, 96));
        labelTitle.setPosition(260f * scaleX, 500f * scaleY);
        addChild(labelTitle, Consts.LAYER_MODAL_ITEM);

        // Label
        CCLabel labelMessage1 = CCLabel.makeLabel("一，邀请朋友时，立刻送您一个金币。", "Arial", 23f * scaleX);
        // Anchor x of 0 left-aligns the message lines at design x = 30.
        labelMessage1.setAnchorPoint(0f, 0.5f);
        labelMessage1.setColor(ccColor3B.ccc3(1, 59, 96));
        labelMessage1.setPosition(30f * scaleX, 425f * scaleY);
        addChild(labelMessage1, Consts.LAYER_MODAL_ITEM);

        // Label
        CCLabel labelMessage2 = CCLabel.makeLabel("二，送朋友红心时，立刻再送您一个红心。", "Arial", 23f * scaleX);
        labelMessage2.setAnchorPoint(0f, 0.5f);
        labelMessage2.setColor(ccColor3B.ccc3(1, 59, 96));
        labelMessage2.setPosition(30f * scaleX, 390f * scaleY);
        addChild(labelMessage2, Consts.LAYER_MODAL_ITEM);

        // Menu
        CCMenu menuMain = CCMenu.menu();
        menuMain.setPosition(CGPoint.zero());
        menuMain.setTag(Consts.TAG_MAIN_MENU);
        addChild(menuMain, Consts.LAYER_MODAL_ITEM);

        CCSprite spriteButtonOK1 = CCSprite.sprite("button_ok1.png");
        CCSprite spriteButtonOK2 = CCSprite.sprite("button_ok2.png");
        CCMenuItem menuItemButtonOK = CCMenuItemImage.item(spriteButtonOK1, spriteButtonOK2, this, "close");
        menuItemButtonOK.setPosition(240f * scaleX, 295f * scaleY);
        menuItemButtonOK.setScaleX(scaleX);
        menuItemButtonOK.setScaleY(scaleY);
        menuItemButtonOK.setTag(Consts.TAG_MODAL_BUTTON_OK);
        menuMain.addChild(menuItemButtonOK);

    }

    /**
     * number 1 gives a centred OK, and number 2 gives OK at x 140 and Cancel at x 340. Any other
     * value shows the message with an empty menu, so the box can only be closed from code.
     */
    public void addMessageBox(String messageInfo, Integer number) {
        // Stored for close(), which treats a box with two buttons differently.
        numberButton = number;
        CCSprite dialogue = CCSprite.sprite("background_common_dialogue.png");
        dialogue.setAnchorPoint(0.5f, 0.5f);
        dialogue.setPosition(240f * scaleX, 400f * scaleY);
        dialogue.setScaleX(scaleX);
        dialogue.setScaleY(scaleY);
        addChild(dialogue, Consts.LAYER_MODAL_BACKGROUND);

        // Label
        CCLabel labelMessage = CCLabel.makeLabel(messageInfo, "Arial", 24f * scaleX);
        labelMessage.setAnchorPoint(0.5f, 0.5f);
        labelMessage.setColor(ccColor3B.ccc3(1, 59, 96));
        labelMessage.setPosition(240f * scaleX, 480f * scaleY);
        addChild(labelMessage, Consts.LAYER_MODAL_ITEM);

        // Menu
        CCMenu menuMain = CCMenu.menu();
        menuMain.setPosition(CGPoint.zero());
        addChild(menuMain, Consts.LAYER_MODAL_ITEM);

        if(number == 1) {
            // Button OK
            isOkClicked = false;
            CCSprite spriteButtonOK1 = CCSprite.sprite("button_ok1.png");
            CCSprite spriteButtonOK2 = CCSprite.sprite("button_ok2.png");
            CCMenuItem menuItemButtonOK = CCMenuItemImage.item(spriteButtonOK1, spriteButtonOK2, this, "close");
            menuItemButtonOK.setPosition(240f * scaleX, 295f * scaleY);
            menuItemButtonOK.setScaleX(scaleX);
            menuItemButtonOK.setScaleY(scaleY);
            menuItemButtonOK.setTag(Consts.TAG_MODAL_BUTTON_OK);
            menuMain.addChild(menuItemButtonOK);
        }else if(number == 2){
            // Button OK
            isOkClicked = false;
            isCancelClicked = false;
            CCSprite spriteButtonOK1 = CCSprite.sprite("button_ok1.png");
            CCSprite spriteButtonOK2 = CCSprite.sprite("button_ok2.png");
            CCMenuItem menuItemButtonOK = CCMenuItemImage.item(spriteButtonOK1, spriteButtonOK2, this, "close");
            menuItemButtonOK.setPosition(140f * scaleX, 295f * scaleY);
            menuItemButtonOK.setScaleX(scaleX);
            menuItemButtonOK.setScaleY(scaleY);
            menuItemButtonOK.setTag(Consts.TAG_MODAL_BUTTON_OK);
            menuMain.addChild(menuItemButtonOK);

            CCSprite spriteButtonCancel1 = CCSprite.sprite("button_cancel1.png");
            CCSprite spriteButtonCancel2 = CCSprite.sprite("button_cancel2.png");
            CCMenuItem menuItemCancel = CCMenuItemImage.item(spriteButtonCancel1, spriteButtonCancel2, this, "close");
            menuItemCancel.setPosition(340f * scaleX, 295f * scaleY);
            menuItemCancel.setScaleX(scaleX);
            menuItemCancel.setScaleY(scaleY);
            menuItemCancel.setTag(Consts.TAG_MODAL_BUTTON_CANCEL);
            menuMain.addChild(menuItemCancel);
        }
    }

    // ERROR Modal窗
    public void addErrorMessageBox(String messageInfo) {
        // Error boxes have only an OK button, so only that flag is reset. The message is drawn in
        // near-white over the error background.
        isOkClicked = false;
        CCSprite dialogue = CCSprite.sprite("background_error_dialogue.png");
        dialogue.setAnchorPoint(0.5f, 0.5f);
        dialogue.setPosition(240f * scaleX, 400f * scaleY);
        dialogue.setScaleX(scaleX);
        dialogue.setScaleY(scaleY);
        addChild(dialogue, Consts.LAYER_MODAL_BACKGROUND);

        // Label
        CCLabel labelTitle = CCLabel.makeLabel("ERROR", "Arial", 26f * scaleX);
        labelTitle.setAnchorPoint(0.5f, 0.5f);
        labelTitle.setColor(ccColor3B.ccc3(1, 59, 96));
        labelTitle.setPosition(260f * scaleX, 460f * scaleY);
        addChild(labelTitle, Consts.LAYER_MODAL_ITEM);

        // Label
        CCLabel labelMessage = CCLabel.makeLabel(messageInfo, "Arial", 24f * scaleX);
        labelMessage.setAnchorPoint(0.5f, 0.5f);
        labelMessage.setColor(ccColor3B.ccc3(250, 250, 250));
        labelMessage.setPosition(240f * scaleX, 390f * scaleY);
        addChild(labelMessage, Consts.LAYER_MODAL_ITEM);

        // Menu
        CCMenu menuMain = CCMenu.menu();
        menuMain.setPosition(CGPoint.zero());
        menuMain.setTag(Consts.TAG_MAIN_MENU);
        addChild(menuMain, Consts.LAYER_MODAL_ITEM);

        CCSprite spriteButtonOK1 = CCSprite.sprite("button_error_ok1.png");
        CCSprite spriteButtonOK2 = CCSprite.sprite("button_error_ok2.png");
        CCMenuItem menuItemButtonOK = CCMenuItemImage.item(spriteButtonOK1, spriteButtonOK2, this, "close");
        menuItemButtonOK.setPosition(240f * scaleX, 315f * scaleY);
        menuItemButtonOK.setScaleX(scaleX);
        menuItemButtonOK.setScaleY(scaleY);
        menuItemButtonOK.setTag(Consts.TAG_MODAL_BUTTON_OK);
        menuMain.addChild(menuItemButtonOK);
    }

    //  画一个Loading动画
    public void addIndicator(ModelAnimation ma) {

        // The texture comes from the shared cache, so showing the indicator again reuses the
        // loaded image. The sprite sheet batches sprites that draw from this one texture.
        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(ma.filename);
        // Creating the Sprite Sheet
        CCSpriteSheet spritesheet = CCSpriteSheet.spriteSheet(texture, 1);
        // add the sprite sheet to the scene
        addChild(spritesheet, Consts.LAYER_MODAL_ITEM + 2);

        // Frames are 180x180 cells laid out five per row in the texture
        ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();

        // Frame i is cut from column i % 5 and row i / 5 as a 180x180 cell; e.g. i = 7 gives
        // column 2, row 1 and origin (360, 180). frameCount must be at least 1 for
        // animFrames.get(0) below.
        for (int i=0; i<ma.frameCount; i++) {
            int x = i % 5;
            int y = i / 5;
            CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(x * 180, y * 180, 180f, 180f), CGPoint.zero());
            animFrames.add(frame);
        }

        // Create the Animation Object
        CCAnimation animation = CCAnimation.animation("indicator", 0.1f, animFrames);
        // Creating the Sprite from the first frame
        CCSprite spriteAnimation = CCSprite.sprite(animFrames.get(0));
        spriteAnimation.setAnchorPoint(0.5f, 0.5f);
        spriteAnimation.setPosition(240f * scaleX, 400f * scaleY);
        spriteAnimation.setScaleX(scaleX);
        spriteAnimation.setScaleY(scaleY);

        // Play the animation in an endless loop without restoring the original frame
        CCAction actionAnimation = CCRepeatForever.action(CCAnimate.action(animation, false));
        // Each frame lasts 0.1 s, so a ten-frame animation loops once a second until the sprite is
        // removed.
        spriteAnimation.runAction(actionAnimation);
        // Added to the sheet rather than to the box, so it draws through the sheet's single
        // texture.
        spritesheet.addChild(spriteAnimation, Consts.LAYER_MODAL_ITEM + 2);

        // The indicator has no button, so the box stays up until code calls close().
        CCLabel labelLoading = CCLabel.makeLabel("LOADING...", "BerlinSansFBDemi.ttf", 40f * scaleX);
        labelLoading.setAnchorPoint(0.5f, 0.5f);
        labelLoading.setColor(ccColor3B.ccc3(255,255,255));
        labelLoading.setPosition(240f * scaleX, 290f * scaleY);
        addChild(labelLoading, Consts.LAYER_MODAL_ITEM);
    }

    //  画一个Loading动画
    public void addIndicator(String animationName) {
        // animationName must be a key of MainActivity.Animations.
        ModelAnimation ma = MainActivity.Animations.get(animationName);
        addIndicator(ma);
    }

    //  画一个Loading动画
    public void addIndicator() {
        // The key list must not be empty, because nextInt(0) throws IllegalArgumentException.
        Random random = new Random();
        //  随意地挑选一个Animation
        List<String> keys = new ArrayList<String>(MainActivity.Animations.keySet());
        String randomKey = keys.get(random.nextInt(keys.size()));
        addIndicator(randomKey);
    }

    /**
     * Closing from code, e.g. when loading finishes. A box with fewer than two buttons counts as
     * OK; a two-button box closes without recording either choice.
     */
    public void close() {
        if(numberButton < 2) {
            isOkClicked = true;
        }
        parent.removeChild(this, true);
        changeParentTouch(parent, true);
    }

    /**
     * CCMenuItem calls the "close" selector given to each button with the item as sender, so this
     * overload handles clicks. A null sender counts as OK.
     */
    public void close(Object sender) {
        Integer tag = 0;
        if (sender == null) {
            tag = Consts.TAG_MODAL_BUTTON_OK;
        } else {
            // Every button here is built with CCMenuItemImage, a CCMenuItemSprite subclass, so the
            // cast holds for them.
            CCMenuItemSprite menuItemSprite = (CCMenuItemSprite) sender;
            tag = menuItemSprite.getTag();
        }
        if(tag.intValue() == Consts.TAG_MODAL_BUTTON_OK) {
            isOkClicked = true;
        }else if(tag.intValue() == Consts.TAG_MODAL_BUTTON_CANCEL) {
            isCancelClicked = true;
        }
        // Removing with cleanup stops running actions, including the loading animation's endless
        // repeat, before touch on the parent is restored.
        parent.removeChild(this, true);
        changeParentTouch(parent, true);
    }

    /**
     * Classes are matched exactly with getClass().equals, so subclasses of these types are
     * skipped. The method goes down only into scroll views and clip nodes, so a menu inside any
     * other child node keeps its touch state. Re-enabling sets every match to true, whatever its
     * state was before the box opened.
     */
    protected void changeParentTouch(CCNode parent, Boolean isTouch) {
        List<CCNode> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getClass().equals(CCMenu.class)) {
                ((CCMenu) children.get(i)).setIsTouchEnabled(isTouch);
            }else if(children.get(i).getClass().equals(CCScrollView.class)) {
                ((CCScrollView) children.get(i)).setIsTouchEnabled(isTouch);
                changeParentTouch(children.get(i), isTouch);
            }else if(children.get(i).getClass().equals(CCClipNode.class)) {
                ((CCClipNode) children.get(i)).setIsTouchEnabled(isTouch);
                changeParentTouch(children.get(i), isTouch);
            }
        }

    }
}
