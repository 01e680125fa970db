/*
 * Receives the result of a Weibo share. onNewIntent passes the returned Intent to a WbShareHandler
 * with this activity as the callback, so the cancel, success or fail method runs and defers to the
 * parent. The page then closes.
 */
package com.mirevio.koudt;

import android.content.Intent;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

    /**
     * 当分享取消后，会回调这个函数
     */
    @Override
    public void onWbShareCancel() {
        super.onWbShareCancel();
    }

    /**
     * 当分享成功后，会回调这个函数
     */
    @Override
    public void onWbShareSuccess() {
        super.onWbShareSuccess();
    }

    /**
     * 当分享失败后，会回调这个函数
     */
    @Override
    public void onWbShareFail() {
        super.onWbShareFail();
    }

    /**
     * 处理微博分享返回的Intent，然后关闭页面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WbShareHandler shareHandler = new WbShareHandler(this);
        shareHandler.doResultIntent(intent,this);
        // Closes right after the result is dispatched, so this page does not stay on screen once
        // the share result is handled.
        finish();
    }
}
