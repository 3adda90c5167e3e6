// Stand-in for the cocos2d-android engine: waits.
package org.cocos2d.actions.interval;

public class CCDelayTime extends CCIntervalAction {
    private CCDelayTime(float duration) {
        super(duration);
    }

    public static CCDelayTime action(float duration) {
        return new CCDelayTime(duration);
    }

    @Override
    public void update(float t) {
    }

    @Override
    public CCDelayTime copy() {
        return new CCDelayTime(getDuration());
    }
}
