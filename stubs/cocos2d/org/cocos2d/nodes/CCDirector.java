// Stand-in for the cocos2d-android engine: holds the running scene and steps it every 16 ms on the main looper.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGSize;

public class CCDirector {
    private static final CCDirector INSTANCE = new CCDirector();
    private static final long FRAME_MS = 16;

    private View view;
    private Activity activity;
    private CCScene running;
    private Handler handler;
    private long lastFrame;

    public static CCDirector sharedDirector() {
        return INSTANCE;
    }

    public void attachInView(View view) {
        this.view = view;
        this.activity = (Activity) view.getContext();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Frames run every 16 ms on the main looper; the engine steps the scene from its GL
        // surface's draw callback.
        final Handler loop = new Handler(Looper.getMainLooper());
        handler = loop;
        lastFrame = SystemClock.uptimeMillis();
        loop.postDelayed(new Runnable() {
            @Override
            public void run() {
                loop.postDelayed(this, FRAME_MS);
                long now = SystemClock.uptimeMillis();
                float dt = (now - lastFrame) / 1000f;
                lastFrame = now;
                CCNode root = running;
                if (root != null) {
                    root.tick(dt, root);
                }
            }
        }, FRAME_MS);
    }

    public Activity getActivity() {
        return activity;
    }

    public CGSize winSize() {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return CGSize.make(view.getWidth(), view.getHeight());
        }
        if (activity == null) {
            return CGSize.zero();
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return CGSize.make(metrics.widthPixels, metrics.heightPixels);
    }

    public void runWithScene(CCScene scene) {
        replaceScene(scene);
    }

    /**
     * The switch is immediate and sends no onEnter; the engine switches at the next frame.
     */
    public void replaceScene(CCScene scene) {
        CCNode old = running;
        running = scene;
        if (old != null && old != scene) {
            old.cleanup();
        }
    }

    public CCScene getRunningScene() {
        return running;
    }
}
