// Stand-in for the cocos2d-android engine: runs actions at the same time.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction {
    private final CCFiniteTimeAction[] list;

    private CCSpawn(CCFiniteTimeAction[] list) {
        super(longest(list));
        this.list = list;
    }

    private static float longest(CCFiniteTimeAction[] list) {
        float d = 0;
        for (CCFiniteTimeAction a : list) {
            d = Math.max(d, a.getDuration());
        }
        return d;
    }

    public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
        return new CCSpawn(CCSequence.join(first, rest));
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        for (CCFiniteTimeAction a : list) {
            a.start(target);
        }
    }

    @Override
    public void update(float t) {
        float e = t * getDuration();
        for (CCFiniteTimeAction a : list) {
            float d = a.getDuration();
            a.update(d > 0 ? Math.min(1f, e / d) : 1f);
        }
    }

    @Override
    public CCSpawn copy() {
        CCFiniteTimeAction[] copies = new CCFiniteTimeAction[list.length];
        for (int i = 0; i < list.length; i++) {
            copies[i] = list[i].copy();
        }
        return new CCSpawn(copies);
    }
}
