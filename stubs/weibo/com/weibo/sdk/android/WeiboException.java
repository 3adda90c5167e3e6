// Stand-in for the Weibo SDK: an error that the Weibo service answers.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
