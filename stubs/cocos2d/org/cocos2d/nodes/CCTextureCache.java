// Stand-in for the cocos2d-android engine: loads image sizes from the activity's assets, once per file.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
    private static final CCTextureCache INSTANCE = new CCTextureCache();
    private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache() {
        return INSTANCE;
    }

    public CCTexture2D addImage(String file) {
        CCTexture2D texture = textures.get(file);
        if (texture != null) {
            return texture;
        }
        // Only the image's bounds are decoded; the engine loads the whole bitmap into a GL
        // texture.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(file);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Image not found in assets: " + file, e);
        }
        texture = new CCTexture2D(options.outWidth, options.outHeight);
        textures.put(file, texture);
        return texture;
    }
}
