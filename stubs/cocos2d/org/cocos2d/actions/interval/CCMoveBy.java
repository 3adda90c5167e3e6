// Stand-in for the cocos2d-android engine: moves a node in a straight line by an offset.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCIntervalAction {
    private final CGPoint delta;
    private CGPoint from;

    private CCMoveBy(float duration, CGPoint delta) {
        super(duration);
        this.delta = CGPoint.ccp(delta.x, delta.y);
    }

    public static CCMoveBy action(float duration, CGPoint delta) {
        return new CCMoveBy(duration, delta);
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        from = target.getPosition();
    }

    @Override
    public void update(float t) {
        target.setPosition(from.x + delta.x * t, from.y + delta.y * t);
    }

    @Override
    public CCMoveBy copy() {
        return new CCMoveBy(getDuration(), delta);
    }
}
