// Stand-in for the cocos2d-android engine: no audio device; remembers which sound plays and whether it is paused.
package org.cocos2d.sound;

import android.content.Context;

public class SoundEngine {
    private static final SoundEngine INSTANCE = new SoundEngine();
    private int currentSound = -1;
    private boolean paused;

    public static SoundEngine sharedEngine() {
        return INSTANCE;
    }

    public void preloadEffect(Context context, int resId) {
    }

    public void preloadSound(Context context, int resId) {
    }

    public void playSound(Context context, int resId, boolean loop) {
        currentSound = resId;
        paused = false;
    }

    public void playEffect(Context context, int resId) {
    }

    public void pauseSound() {
        paused = true;
    }
}
