// Stand-in for the cocos2d-android engine: shifts a sprite's colour by (possibly negative) deltas.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;

public class CCTintBy extends CCIntervalAction {
    private final ccColor3B delta;
    private ccColor3B from;

    private CCTintBy(float duration, ccColor3B delta) {
        super(duration);
        this.delta = ccColor3B.ccc3(delta.r, delta.g, delta.b);
    }

    public static CCTintBy action(float duration, ccColor3B deltas) {
        return new CCTintBy(duration, deltas);
    }

    public CCTintBy reverse() {
        return new CCTintBy(getDuration(), ccColor3B.ccc3(-delta.r, -delta.g, -delta.b));
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        // Only CCSprite targets get tinted here; cocos2d tints any target that has a colour.
        from = target instanceof CCSprite ? ((CCSprite) target).getColor() : null;
    }

    @Override
    public void update(float t) {
        if (from != null) {
            ((CCSprite) target).setColor(ccColor3B.ccc3(from.r + Math.round(delta.r * t),
                    from.g + Math.round(delta.g * t), from.b + Math.round(delta.b * t)));
        }
    }

    @Override
    public CCTintBy copy() {
        return new CCTintBy(getDuration(), delta);
    }
}
