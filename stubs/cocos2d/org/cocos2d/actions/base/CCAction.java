// Stand-in for the cocos2d-android engine: something a node runs frame by frame until it is done.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
    protected CCNode target;

    /** Binds the action to the node that runs it and resets it. */
    public void start(CCNode target) {
        this.target = target;
    }

    /** Advances the action by dt seconds. */
    public abstract void step(float dt);

    public abstract boolean isDone();

    public abstract CCAction copy();
}
