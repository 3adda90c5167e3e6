// Stand-in for the cocos2d-android engine: moves a progress timer's percentage to a value.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.nodes.CCNode;

public class CCProgressTo extends CCIntervalAction {
    private final float to;
    private float from;

    private CCProgressTo(float duration, float to) {
        super(duration);
        this.to = to;
    }

    public static CCProgressTo action(float duration, float percent) {
        return new CCProgressTo(duration, percent);
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        from = ((CCProgressTimer) target).getPercentage();
    }

    @Override
    public void update(float t) {
        ((CCProgressTimer) target).setPercentage(from + (to - from) * t);
    }

    @Override
    public CCProgressTo copy() {
        return new CCProgressTo(getDuration(), to);
    }
}
