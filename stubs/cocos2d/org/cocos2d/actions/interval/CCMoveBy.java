// Stand-in for the cocos2d-android engine: moves a node in a straight line by an offset.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
    private final CGPoint delta;

    private CCMoveBy(float duration, CGPoint delta) {
        super(duration, CGPoint.zero());
        this.delta = CGPoint.ccp(delta.x, delta.y);
    }

    public static CCMoveBy action(float duration, CGPoint delta) {
        return new CCMoveBy(duration, delta);
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        end = CGPoint.ccp(from.x + delta.x, from.y + delta.y);
    }

    @Override
    public CCMoveBy copy() {
        return new CCMoveBy(getDuration(), delta);
    }
}
