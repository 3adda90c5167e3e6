// Stand-in for the Weibo SDK: an error of the sign-in dialog.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
