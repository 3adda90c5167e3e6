// Stand-in for the cocos2d-android engine: a loaded image; only its size is known.
package org.cocos2d.opengl;

public class CCTexture2D {
    private final float width;
    private final float height;

    public CCTexture2D(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
