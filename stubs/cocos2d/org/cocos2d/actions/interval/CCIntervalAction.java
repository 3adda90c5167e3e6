// Stand-in for the cocos2d-android engine: an action spread over a duration.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public abstract class CCIntervalAction extends CCFiniteTimeAction {
    protected CCIntervalAction(float duration) {
        super(duration);
    }

    @Override
    public abstract CCIntervalAction copy();
}
