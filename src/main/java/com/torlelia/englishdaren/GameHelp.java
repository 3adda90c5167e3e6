/*
 * Shows a help screen of three page images that the user pages through by horizontal swipes. The
 * constructor preloads the images into the texture cache and shows page 1. A touch start records a
 * point, and the touch end measures the horizontal distance and calls pageMove. Swiping forward on
 * the last page saves an isShowHelp flag in shared preferences and switches to the main scene.
 */
package com.torlelia.englishdaren;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Common.ModalBox;

import java.util.ArrayList;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4B;

public class GameHelp extends CCColorLayer {
	public static Integer StatusServerConnected = Consts.STATUS_READY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * The page number is 1-based; the image shown is ImageFilenames at index thisPage − 1.
     */
    public int thisPage = 1;
    public static ArrayList<String> ImageFilenames = null;
    public CCSprite background = null;
    private Context context = null;
    public ModalBox mb = null;
    public CGPoint touchStartPoint = null;
	public CGPoint touchEndPoint = null;
    
    protected GameHelp (ccColor4B color) {
		super(color);
		this.setIsTouchEnabled(true);
		scaleX = this.getWidth() / Consts.BASE_WIDTH;
		scaleY = this.getHeight() / Consts.BASE_HEIGHT;
	    thisPage = 1;
		ImageFilenames = new ArrayList<String>();
		ImageFilenames.add("background_help1.png");
		ImageFilenames.add("background_help2.png");
		ImageFilenames.add("background_help3.png");
		// Preloading lets the addImage call in pageMove return an already cached texture when the
		// page changes.
		for (int i = 0; i < ImageFilenames.size(); i++)
			CCTextureCache.sharedTextureCache().addImage(ImageFilenames.get(i));
		context = CCDirector.sharedDirector().getActivity().getApplicationContext();
        // Get tracker.
        GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
        Tracker mGaTracker = mGaInstance.getDefaultTracker();
		// Set screen name.
		mGaTracker.sendView(this.getClass().getSimpleName());
		// background
		background = CCSprite.sprite(ImageFilenames.get(thisPage-1));
        background.setAnchorPoint(0, 0);
        background.setPosition( 0, 0 );
		background.setScaleX(scaleX);
		background.setScaleY(scaleY);
        addChild( background, 0 );
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();		
		CCColorLayer layer = new GameHelp(ccColor4B.ccc4(255, 255, 255, 255));
		scene.addChild(layer);
		return scene;
	}	
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// get touch value
		touchStartPoint = convertTouchToNodeSpace(event);
		return true;
	}
	
	@Override
    public boolean ccTouchesEnded(MotionEvent event) {
		// get touch value
		touchEndPoint = convertTouchToNodeSpace(event);
		// The distance is end minus start. A move left of more than 50·scaleX goes to the next
		// page, a move right of more than that goes back, and shorter moves are ignored; e.g. with
		// scaleX 1.5 the threshold is 75.
		CGPoint moveDistance = CGPoint.ccpSub(touchEndPoint, touchStartPoint);
        if (moveDistance.x < -50 * scaleX) {
        	// move to right
        	pageMove(1);
        } else if (moveDistance.x > 50 * scaleX) {
        	// move to left
        	pageMove(-1);
        }
        return true;
    }
	
	/**
	 * Going back stops at page 1 with an early return. Going forward on the last page saves the
	 * flag and leaves the screen, and the texture line below then sets the current image again.
	 */
	public void pageMove(int direction) {
		if (direction == -1) {
			if (thisPage <= 1) 
				return;
			thisPage--;
		}
		if (direction == 1) {
			if (thisPage >= ImageFilenames.size()) {
				// The flag is written to the private "WordMaster" preferences and committed before
				// the scene switch.
				SharedPreferences pref = context.getSharedPreferences("WordMaster", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("isShowHelp", true);
				editor.commit();
				changeGameMain();
			} else {
				thisPage++;
			}
		}
		background.setTexture(CCTextureCache.sharedTextureCache().addImage(ImageFilenames.get(thisPage-1)));
	}
	
	public void changeGameMain() {
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameMain.scene()));
	}
}
