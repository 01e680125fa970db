// Stand-in for the Tencent QQ SDK (com.tencent.tauth): login fails as on a phone without QQ, unless a test preset an answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private static JSONObject presetLogin;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Test hook: the next login() completes with these values (access_token, expires_in, openid). */
    public static void presetLogin(JSONObject values) {
        presetLogin = values;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject values = presetLogin;
        presetLogin = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (values != null) {
                listener.onComplete(values);
            } else {
                listener.onError(new UiError(-1, "QQ is not installed"));
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // login() opens no QQ screen, so no result is ours to handle
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
