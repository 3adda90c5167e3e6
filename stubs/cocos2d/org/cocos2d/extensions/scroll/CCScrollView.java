// Stand-in for the cocos2d-android engine: a scrollable layer; it only keeps its view size and offset.
package org.cocos2d.extensions.scroll;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCScrollView extends CCLayer {
    public boolean bounces = true;
    private CGSize viewSize;
    private CGPoint contentOffset = CGPoint.zero();

    public static CCScrollView view(CGSize size) {
        CCScrollView view = new CCScrollView();
        view.setIsTouchEnabled(true);
        view.setViewSize(size);
        return view;
    }

    public void setViewSize(CGSize size) {
        viewSize = CGSize.make(size.width, size.height);
    }

    public void setContentOffset(CGPoint offset, boolean animated) {
        contentOffset = CGPoint.ccp(offset.x, offset.y);
    }
}
