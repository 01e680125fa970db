// Stand-in for the Tencent QQ SDK (com.tencent.connect): the user info query fails here unless a test preset an answer.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private static JSONObject presetAnswer;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Test hook: the next getUserInfo() of a valid session completes with this answer (ret, nickname, gender, ...). */
    public static void presetAnswer(JSONObject answer) {
        presetAnswer = answer;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject answer = token.isSessionValid() ? presetAnswer : null;
        presetAnswer = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null) {
                listener.onComplete(answer);
            } else {
                listener.onError(new UiError(-1, "graph.qq.com is not reachable"));
            }
        });
    }
}
