// Stand-in for the Weibo SDK's sign-in, a service that can't be had here: authorize shows a plain
// dialog whose sign-in button answers with a token made on the spot, and whose cancel button cancels.
package com.weibo.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
    public static boolean isWifi = false;
    private static final Weibo INSTANCE = new Weibo();

    public static Weibo getInstance(String appKey, String redirectUrl) {
        return INSTANCE;
    }

    public void authorize(Context context, final WeiboAuthListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Weibo")
                .setMessage("Sign in with your Weibo account?")
                .setCancelable(false)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle values = new Bundle();
                        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                        values.putString("expires_in", String.valueOf(30 * 24 * 3600));
                        listener.onComplete(values);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
