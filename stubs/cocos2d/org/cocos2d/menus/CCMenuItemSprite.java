// Stand-in for the cocos2d-android engine: a menu item shown by a normal and a selected image.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItemSprite extends CCMenuItem {
    private final CCNode normalImage;
    private final CCNode selectedImage;

    protected CCMenuItemSprite(CCNode normal, CCNode selected, Object target, String selector) {
        super(target, selector);
        normalImage = normal;
        selectedImage = selected;
        setContentSize(normal.getContentSize());
    }

    public static CCMenuItemSprite item(CCNode normal, CCNode selected, Object target, String selector) {
        return new CCMenuItemSprite(normal, selected, target, selector);
    }

    /** Fades reach the item's images. */
    public void setOpacity(int opacity) {
        for (CCNode image : new CCNode[] {normalImage, selectedImage}) {
            if (image instanceof CCSprite) {
                ((CCSprite) image).setOpacity(opacity);
            }
        }
    }
}
