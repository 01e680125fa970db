// Stand-in for the Umeng share SDK (com.umeng.socialize): the Weibo share result page's base.
package com.umeng.socialize.media;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.share.WbShareCallback;

public class WBShareCallBackActivity extends Activity implements WbShareCallback {

    @Override
    public void onWbShareSuccess() {
        Log.d("WBShareCallBackActivity", "weibo share success");
    }

    @Override
    public void onWbShareCancel() {
        Log.d("WBShareCallBackActivity", "weibo share cancel");
    }

    @Override
    public void onWbShareFail() {
        Log.d("WBShareCallBackActivity", "weibo share fail");
    }
}
