// Stand-in for the cocos2d-android engine: steps a sprite through an animation's frames.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
    private final CCAnimation animation;
    /**
     * restoreOriginalFrame is stored but never applied here; cocos2d puts the original frame back
     * when the action stops.
     */
    private final boolean restoreOriginalFrame;

    private CCAnimate(CCAnimation animation, boolean restoreOriginalFrame) {
        super(animation.getFrames().size() * animation.getDelay());
        this.animation = animation;
        this.restoreOriginalFrame = restoreOriginalFrame;
    }

    public static CCAnimate action(CCAnimation animation, boolean restoreOriginalFrame) {
        return new CCAnimate(animation, restoreOriginalFrame);
    }

    @Override
    public void update(float t) {
        List<CCSpriteFrame> frames = animation.getFrames();
        if (!frames.isEmpty()) {
            ((CCSprite) target).setDisplayFrame(frames.get(Math.min(frames.size() - 1, (int) (t * frames.size()))));
        }
    }

    @Override
    public CCAnimate copy() {
        return new CCAnimate(animation, restoreOriginalFrame);
    }
}
