// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no Weibo client or server is reachable here.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    public static void install(Context context, AuthInfo authInfo) {
        // nothing to register: sign-in answers come from SsoHandler's stand-in
    }
}
