// Stand-in for the Weibo SDK: keeps the access token in SharedPreferences.
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        preferences(context).edit()
                .putString("token", token.getToken())
                .putLong("expiresTime", token.getExpiresTime())
                .commit();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = preferences(context);
        // The Weibo SDK restores the stored expiry as is; this stub rounds it to whole seconds
        // from now.
        long expiresIn = (pref.getLong("expiresTime", 0) - System.currentTimeMillis()) / 1000;
        return new Oauth2AccessToken(pref.getString("token", ""), String.valueOf(expiresIn));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
