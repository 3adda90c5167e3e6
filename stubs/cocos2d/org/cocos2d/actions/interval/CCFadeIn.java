// Stand-in for the cocos2d-android engine: raises opacity from 0 to 255.
package org.cocos2d.actions.interval;

import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCFadeIn extends CCIntervalAction {
    private CCFadeIn(float duration) {
        super(duration);
    }

    public static CCFadeIn action(float duration) {
        return new CCFadeIn(duration);
    }

    @Override
    public void update(float t) {
        setOpacity(target, Math.round(255 * t));
    }

    /** Sets the opacity of nodes that have one (sprites, labels, sprite menu items). */
    static void setOpacity(CCNode node, int opacity) {
        if (node instanceof CCSprite) {
            ((CCSprite) node).setOpacity(opacity);
        } else if (node instanceof CCMenuItemSprite) {
            ((CCMenuItemSprite) node).setOpacity(opacity);
        }
    }

    @Override
    public CCFadeIn copy() {
        return new CCFadeIn(getDuration());
    }
}
