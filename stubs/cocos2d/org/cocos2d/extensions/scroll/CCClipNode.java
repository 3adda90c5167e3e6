// Stand-in for the cocos2d-android engine: a layer that clips its children (nothing is drawn here).
package org.cocos2d.extensions.scroll;

import org.cocos2d.layers.CCLayer;

public class CCClipNode extends CCLayer {
}
