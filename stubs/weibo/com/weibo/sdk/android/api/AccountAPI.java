// Stand-in for the Weibo SDK's account API: ending the session has no service to tell here, so
// the token is simply given up and the listener answers at once.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {
    private final Oauth2AccessToken accessToken;

    public AccountAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void endSession(RequestListener listener) {
        if (accessToken == null || !accessToken.isSessionValid()) {
            listener.onError(new WeiboException("no valid session"));
        } else {
            listener.onComplete("{\"access_token\":\"" + accessToken.getToken() + "\",\"ended\":true}");
        }
    }
}
