// Stand-in for the cocos2d-android engine: a sprite menu item built from two images.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenuItemImage extends CCMenuItemSprite {
    protected CCMenuItemImage(CCNode normal, CCNode selected, Object target, String selector) {
        super(normal, selected, target, selector);
    }

    public static CCMenuItemImage item(CCNode normal, CCNode selected, Object target, String selector) {
        return new CCMenuItemImage(normal, selected, target, selector);
    }
}
