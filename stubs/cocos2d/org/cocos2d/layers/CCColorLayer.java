// Stand-in for the cocos2d-android engine: a window-sized coloured layer (nothing is drawn).
package org.cocos2d.layers;

import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
    protected CCColorLayer(ccColor4B color) {
    }

    public static CCColorLayer node(ccColor4B color) {
        return new CCColorLayer(color);
    }

    public float getWidth() {
        return getContentSize().width;
    }

    public float getHeight() {
        return getContentSize().height;
    }
}
