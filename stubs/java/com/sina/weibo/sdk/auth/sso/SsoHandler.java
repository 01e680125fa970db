// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in fails as on a phone without Weibo, unless a test preset a token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private static Oauth2AccessToken presetToken;

    public SsoHandler(Activity activity) {
    }

    /** Test hook: the next authorize() succeeds with this token. */
    public static void presetToken(Oauth2AccessToken token) {
        presetToken = token;
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = presetToken;
        presetToken = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                listener.onSuccess(token);
            } else {
                listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed"));
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // authorize() opens no Weibo screen, so there is no result to take
    }
}
