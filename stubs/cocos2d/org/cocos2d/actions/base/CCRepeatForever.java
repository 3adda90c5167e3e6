// Stand-in for the cocos2d-android engine: repeats an interval action without end.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
    private final CCIntervalAction inner;
    private float elapsed;

    private CCRepeatForever(CCIntervalAction inner) {
        this.inner = inner;
    }

    public static CCRepeatForever action(CCIntervalAction action) {
        return new CCRepeatForever(action);
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        elapsed = 0;
        inner.start(target);
    }

    @Override
    public void step(float dt) {
        float d = inner.getDuration();
        if (d <= 0) {
            inner.update(1);
            return;
        }
        elapsed += dt;
        while (elapsed >= d) {
            inner.update(1);
            elapsed -= d;
            inner.start(target);
        }
        inner.update(elapsed / d);
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public CCRepeatForever copy() {
        return new CCRepeatForever(inner.copy());
    }
}
