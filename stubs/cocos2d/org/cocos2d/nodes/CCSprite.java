// Stand-in for the cocos2d-android engine: a node showing a texture (or a frame of one), with opacity and colour.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
    private CCTexture2D texture;
    private CCSpriteFrame displayFrame;
    private int opacity = 255;
    private ccColor3B color = ccColor3B.ccc3(255, 255, 255);

    /**
     * New sprites keep the node's zero anchor point here; the engine's sprites start anchored at
     * their centre (0.5, 0.5).
     */
    protected CCSprite() {
    }

    public static CCSprite sprite(String file) {
        CCSprite sprite = new CCSprite();
        sprite.texture = CCTextureCache.sharedTextureCache().addImage(file);
        sprite.setContentSize(CGSize.make(sprite.texture.getWidth(), sprite.texture.getHeight()));
        return sprite;
    }

    public static CCSprite sprite(CCSpriteFrame frame) {
        CCSprite sprite = new CCSprite();
        sprite.setDisplayFrame(frame);
        sprite.setContentSize(frame.getRect().size);
        return sprite;
    }

    public void setTexture(CCTexture2D texture) {
        this.texture = texture;
    }

    public void setDisplayFrame(CCSpriteFrame frame) {
        displayFrame = frame;
        texture = frame.getTexture();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setColor(ccColor3B c) {
        color = ccColor3B.ccc3(c.r, c.g, c.b);
    }

    public ccColor3B getColor() {
        return ccColor3B.ccc3(color.r, color.g, color.b);
    }
}
