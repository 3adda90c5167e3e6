// Stand-in for the cocos2d-android engine: a scene-graph node with children, actions and timers.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
    private CCNode parent;
    private final List<CCNode> children = new ArrayList<CCNode>();
    private final List<CCAction> actions = new ArrayList<CCAction>();
    private final Map<String, Timer> timers = new LinkedHashMap<String, Timer>();
    private int zOrder;
    private int tag = -1;
    private float x, y, scaleX = 1, scaleY = 1;
    private CGPoint anchor = CGPoint.zero();
    private CGSize contentSize = CGSize.zero();
    private boolean visible = true;

    private static class Timer {
        final Method method;
        float interval, elapsed;

        Timer(Method method, float interval) {
            this.method = method;
            this.interval = interval;
        }
    }

    public void addChild(CCNode child) {
        addChild(child, child.zOrder);
    }

    public void addChild(CCNode child, int z) {
        int i = children.size();
        while (i > 0 && children.get(i - 1).zOrder > z) {
            i--;
        }
        children.add(i, child);
        child.zOrder = z;
        child.parent = this;
    }

    /**
     * With no onEnter or onExit here, removing only unlinks the child and cleans it up if asked;
     * the engine also sends onExit to a child of a running node.
     */
    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || !children.remove(child)) {
            return;
        }
        child.parent = null;
        if (cleanup) {
            child.cleanup();
        }
    }

    public void removeAllChildren(boolean cleanup) {
        for (CCNode child : new ArrayList<CCNode>(children)) {
            removeChild(child, cleanup);
        }
    }

    public void removeChildByTag(int tag, boolean cleanup) {
        removeChild(getChildByTag(tag), cleanup);
    }

    public CCNode getChildByTag(int tag) {
        for (CCNode child : children) {
            if (child.tag == tag) {
                return child;
            }
        }
        return null;
    }

    public List<CCNode> getChildren() {
        return children;
    }

    public CCNode getParent() {
        return parent;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(CGPoint p) {
        setPosition(p.x, p.y);
    }

    public CGPoint getPosition() {
        return CGPoint.ccp(x, y);
    }

    public void setAnchorPoint(float x, float y) {
        anchor = CGPoint.ccp(x, y);
    }

    public void setAnchorPoint(CGPoint p) {
        setAnchorPoint(p.x, p.y);
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setContentSize(CGSize size) {
        contentSize = CGSize.make(size.width, size.height);
    }

    public CGSize getContentSize() {
        return CGSize.make(contentSize.width, contentSize.height);
    }

    public CCAction runAction(CCAction action) {
        action.start(this);
        actions.add(action);
        return action;
    }

    public void schedule(String selector) {
        schedule(selector, 0);
    }

    public void schedule(String selector, float interval) {
        Timer timer = timers.get(selector);
        if (timer != null) {
            timer.interval = interval;
        } else {
            timers.put(selector, new Timer(findMethod(this, selector, float.class), interval));
        }
    }

    public void unschedule(String selector) {
        timers.remove(selector);
    }

    /** Looks up a public method by reflection; an unknown name fails at once. */
    public static Method findMethod(Object target, String name, Class<?>... types) {
        try {
            Method m = target.getClass().getMethod(name, types);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("No public method " + name + " in " + target.getClass().getName(), e);
        }
    }

    /** Calls a callback, letting whatever it throws reach the caller. */
    public static void invoke(Object target, Method method, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stops this node's and its descendants' actions and timers. */
    void cleanup() {
        actions.clear();
        timers.clear();
        for (CCNode child : children) {
            child.cleanup();
        }
    }

    /** True while this node still hangs under root and root is the running scene. */
    private boolean live(CCNode root) {
        CCNode n = this;
        while (n.parent != null) {
            n = n.parent;
        }
        return n == root && CCDirector.sharedDirector().getRunningScene() == root;
    }

    /** One frame: timers, then actions, then children. */
    void tick(float dt, CCNode root) {
        // Each node steps itself here, from the running scene down; in the engine a shared
        // scheduler and action manager drive the timers and actions of running nodes instead.
        if (!live(root)) {
            return;
        }
        for (Map.Entry<String, Timer> e : new ArrayList<Map.Entry<String, Timer>>(timers.entrySet())) {
            Timer timer = e.getValue();
            if (!live(root)) {
                return;
            }
            if (timers.get(e.getKey()) != timer) {
                continue;
            }
            timer.elapsed += dt;
            if (timer.elapsed >= timer.interval) {
                float elapsed = timer.elapsed;
                timer.elapsed = 0;
                invoke(this, timer.method, elapsed);
            }
        }
        for (CCAction action : new ArrayList<CCAction>(actions)) {
            if (!live(root)) {
                return;
            }
            if (!actions.contains(action)) {
                continue;
            }
            action.step(dt);
            if (action.isDone()) {
                actions.remove(action);
            }
        }
        for (CCNode child : new ArrayList<CCNode>(children)) {
            if (child.parent == this) {
                child.tick(dt, root);
            }
        }
    }
}
