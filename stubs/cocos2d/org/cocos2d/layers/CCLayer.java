// Stand-in for the cocos2d-android engine: a window-sized node that can receive touches.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCLayer extends CCNode {
    private boolean touchEnabled;

    protected CCLayer() {
        setContentSize(CCDirector.sharedDirector().winSize());
    }

    public void setIsTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    /** The touch in this node's coordinates: y flipped to point up, minus the node's world position. */
    public CGPoint convertTouchToNodeSpace(MotionEvent event) {
        float x = event.getX();
        float y = CCDirector.sharedDirector().winSize().height - event.getY();
        for (CCNode n = this; n != null; n = n.getParent()) {
            CGPoint p = n.getPosition();
            x -= p.x;
            y -= p.y;
        }
        return CGPoint.ccp(x, y);
    }
}
