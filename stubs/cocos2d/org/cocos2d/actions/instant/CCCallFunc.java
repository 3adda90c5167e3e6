// Stand-in for the cocos2d-android engine: calls a public no-argument method of an object.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCInstantAction {
    private final Object receiver;
    private final String selector;

    private CCCallFunc(Object receiver, String selector) {
        this.receiver = receiver;
        this.selector = selector;
    }

    public static CCCallFunc action(Object target, String selector) {
        return new CCCallFunc(target, selector);
    }

    @Override
    public void update(float t) {
        CCNode.invoke(receiver, CCNode.findMethod(receiver, selector));
    }

    @Override
    public CCCallFunc copy() {
        return new CCCallFunc(receiver, selector);
    }
}
