// Stand-in for the cocos2d-android engine: a fade between scenes; here the new scene is handed on at once.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCFadeTransition {
    public static CCScene transition(float duration, CCScene scene) {
        return scene;
    }
}
