// Stand-in for the cocos2d-android engine: an action with a duration, driven by update(t) with t from 0 to 1.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCFiniteTimeAction extends CCAction {
    private final float duration;
    private float elapsed;

    protected CCFiniteTimeAction(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        elapsed = 0;
    }

    @Override
    public void step(float dt) {
        elapsed += dt;
        update(duration > 0 ? Math.min(1f, elapsed / duration) : 1f);
    }

    @Override
    public boolean isDone() {
        return elapsed >= duration;
    }

    /** Sets the target's state for progress t (0 to 1). */
    public abstract void update(float t);

    @Override
    public abstract CCFiniteTimeAction copy();
}
