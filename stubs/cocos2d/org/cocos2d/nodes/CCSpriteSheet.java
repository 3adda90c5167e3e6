// Stand-in for the cocos2d-android engine: a batch node for sprites of one texture; here a plain node.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSpriteSheet extends CCNode {
    public static CCSpriteSheet spriteSheet(CCTexture2D texture, int capacity) {
        return new CCSpriteSheet();
    }
}
