// Stand-in for the cocos2d-android engine: an image shown up to a percentage (only the percentage is kept).
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class CCProgressTimer extends CCNode {
    private int type;
    private float percentage;

    public static CCProgressTimer progress(String file) {
        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
        CCProgressTimer timer = new CCProgressTimer();
        timer.setContentSize(CGSize.make(texture.getWidth(), texture.getHeight()));
        return timer;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public float getPercentage() {
        return percentage;
    }
}
