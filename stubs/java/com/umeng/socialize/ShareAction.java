// Stand-in for the Umeng share SDK (com.umeng.socialize): no share client here, so share() fails unless a test preset success.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static boolean presetSuccess;
    private static String lastText;

    private String text;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /** Test hook: the next share() reports onResult (true) instead of onError. */
    public static void presetResult(boolean success) {
        presetSuccess = success;
    }

    /** Test hook: the text of the last share(). */
    public static String lastText() {
        return lastText;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The media is never used, while the SDK sends it with the text to the chosen platform's
     * client.
     */
    public void share() {
        final boolean success = presetSuccess;
        lastText = text;
        presetSuccess = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (success) {
                listener.onResult(platform);
            } else {
                listener.onError(platform, new Throwable("no " + platform + " client to share to"));
            }
        });
    }
}
