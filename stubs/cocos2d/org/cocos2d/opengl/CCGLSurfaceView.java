// Stand-in for the cocos2d-android engine: the game's view; draws nothing and hands touches to touch-enabled layers.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCGLSurfaceView extends View {
    public CCGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CCScene scene = CCDirector.sharedDirector().getRunningScene();
        if (scene == null) {
            return true;
        }
        // Every touch-enabled layer in the running scene gets the event in tree order, and cancels
        // are dropped; the engine routes touches through its touch dispatcher.
        List<CCLayer> layers = new ArrayList<CCLayer>();
        collect(scene, layers);
        int action = event.getActionMasked();
        for (CCLayer layer : layers) {
            if (CCDirector.sharedDirector().getRunningScene() != scene) {
                break;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                layer.ccTouchesBegan(event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                layer.ccTouchesMoved(event);
            } else if (action == MotionEvent.ACTION_UP) {
                layer.ccTouchesEnded(event);
            }
        }
        return true;
    }

    private static void collect(CCNode node, List<CCLayer> out) {
        if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled()) {
            out.add((CCLayer) node);
        }
        for (CCNode child : node.getChildren()) {
            collect(child, out);
        }
    }
}
