/*
 * Shares a picture link to a social platform through the Umeng share SDK and passes the outcome to
 * one optional listener. share builds a web card whose link and thumbnail both come from picUrl,
 * chooses title and description by platform, registers the Weibo share handler, then starts the
 * ShareAction with shareListener as its callback. setListner has to be called before share for
 * results to reach the caller, and a later call replaces the listener.
 */
package com.mirevio.koudt.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {
    private shareResultListner listner;

    /**
     * Each callback logs, then forwards to listner only when one is set; onStart forwards nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {


        @Override
        public void onStart(SHARE_MEDIA platform) {

            Logger.e("ShareUtils", "onStart");
//分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.e("ShareUtils", "onResult" + platform);
            if (listner != null) {
                listner.onSuccess(platform);
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Logger.e("ShareUtils", "onError");
            if (listner != null) {
                listner.onError();
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.e("ShareUtils", "onCancel");
            if (listner != null) {
                listner.onCancel();
            }

        }
    };

    public interface shareResultListner {
        void onSuccess(SHARE_MEDIA platform);

        void onError();

        void onCancel();
    }

    /**
     * 最简单的分享链接
     */
    public void share(Activity context, String picUrl, String info, SHARE_MEDIA platform) {
        UMImage image = new UMImage(context, picUrl);//网络图片
        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
        image.compressFormat = Bitmap.CompressFormat.PNG;
        UMWeb web = new UMWeb(picUrl);
        // A null platform throws at equals. QZONE, WeChat moments and Sina take info as title when
        // present and always use the community tagline as description; other platforms use the
        // invitation sentence as title when info is empty and as description otherwise.
        if (platform == SHARE_MEDIA.QZONE || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE) || platform == SHARE_MEDIA.SINA) {
            if (TextUtils.isEmpty(info)) {
                web.setTitle("口袋图-最不无聊的gif趣图社区");//标题
                web.setDescription("口袋图-最不无聊的gif趣图社区");
            } else {
                web.setTitle(info);//标题
                web.setDescription("口袋图-最不无聊的gif趣图社区");
            }
        } else {
            if (TextUtils.isEmpty(info)) {
                web.setTitle("你的小伙伴向你分享了一张图片，快点戳开看看！");//标题
                web.setDescription("口袋图-最不无聊的gif趣图社区");
            } else {
                web.setTitle(info);//标题
                web.setDescription("你的小伙伴向你分享了一张图片，快点戳开看看！");
            }
        }

        web.setThumb(image);
        WbShareHandler shareHandler = new WbShareHandler(context);
        shareHandler.registerApp();
        new ShareAction(context).withText(info)
                .withMedia(web)
                .setPlatform(platform).setCallback(shareListener).share();
    }

    public void setListner(shareResultListner listner) {
        this.listner = listner;
    }

}
