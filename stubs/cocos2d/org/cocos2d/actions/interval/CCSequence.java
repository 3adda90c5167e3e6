// Stand-in for the cocos2d-android engine: runs actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
    private final CCFiniteTimeAction[] list;
    private int index;
    private float begin;

    private CCSequence(CCFiniteTimeAction[] list) {
        super(total(list));
        this.list = list;
    }

    static float total(CCFiniteTimeAction[] list) {
        float d = 0;
        for (CCFiniteTimeAction a : list) {
            d += a.getDuration();
        }
        return d;
    }

    static CCFiniteTimeAction[] join(CCFiniteTimeAction first, CCFiniteTimeAction[] rest) {
        CCFiniteTimeAction[] list = new CCFiniteTimeAction[rest.length + 1];
        list[0] = first;
        System.arraycopy(rest, 0, list, 1, rest.length);
        return list;
    }

    public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
        return new CCSequence(join(first, rest));
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        index = 0;
        begin = 0;
        list[0].start(target);
    }

    @Override
    public void update(float t) {
        float e = t * getDuration();
        while (true) {
            CCFiniteTimeAction a = list[index];
            float d = a.getDuration();
            if (index < list.length - 1 && e >= begin + d) {
                a.update(1);
                begin += d;
                list[++index].start(target);
            } else {
                a.update(d > 0 ? Math.max(0f, Math.min(1f, (e - begin) / d)) : 1f);
                return;
            }
        }
    }

    @Override
    public CCSequence copy() {
        CCFiniteTimeAction[] copies = new CCFiniteTimeAction[list.length];
        for (int i = 0; i < list.length; i++) {
            copies[i] = list[i].copy();
        }
        return new CCSequence(copies);
    }
}
