// Stand-in for the Weibo SDK (com.sina.weibo.sdk): without a Weibo client a share result is a failure.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    public void registerApp() {
        // no Weibo client to register with
    }

    /**
     * Ignores the intent, which the SDK reads the result from.
     */
    public void doResultIntent(Intent intent, final WbShareCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onWbShareFail);
    }
}
