// Stand-in for the cocos2d-android engine: a menu entry that calls target.selector(sender) when activated.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
    protected Object target;
    protected String selector;

    protected CCMenuItem(Object target, String selector) {
        this.target = target;
        this.selector = selector;
    }

    /** The name of the method the item calls; the host program shows it. */
    public String getSelector() {
        return selector;
    }

    public void activate() {
        CCNode.invoke(target, CCNode.findMethod(target, selector, Object.class), this);
    }
}
