// Stand-in for the cocos2d-android engine: a text label; it keeps its text and checks that its font exists.
package org.cocos2d.nodes;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite {
    public enum TextAlignment { LEFT, CENTER, RIGHT }

    private static final Set<String> LOADED_FONTS = new HashSet<String>();
    private String text;

    private CCLabel(String text, String fontName) {
        loadFont(fontName);
        setString(text);
    }

    /**
     * The font size is ignored and no text is drawn, so the content size stays zero; the engine
     * renders the text into a texture sized to fit it.
     */
    public static CCLabel makeLabel(String text, String fontName, float size) {
        return new CCLabel(text, fontName);
    }

    public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment, String fontName, float size) {
        CCLabel label = new CCLabel(text, fontName);
        label.setContentSize(dimensions);
        return label;
    }

    public void setString(CharSequence text) {
        this.text = text.toString();
    }

    public String getString() {
        return text;
    }

    private static void loadFont(String name) {
        if (LOADED_FONTS.contains(name)) {
            return;
        }
        if (name.endsWith(".ttf")) {
            AssetManager assets = CCDirector.sharedDirector().getActivity().getAssets();
            try {
                assets.open(name).close();
            } catch (IOException e) {
                throw new RuntimeException("Font not found in assets: " + name, e);
            }
            Typeface.createFromAsset(assets, name);
        } else {
            Typeface.create(name, Typeface.NORMAL);
        }
        LOADED_FONTS.add(name);
    }
}
