/*
 * Both helpers pass the work to Universal Image Loader's shared ImageLoader, which needs its
 * configuration set up before use.
 */
package com.mirevio.koudt.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowImageViewUtils {
    /** 显示网络或 file:// 图片 **/
    public static void showImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** 显示本地文件图片 **/
    public static void loadPicByGlide(Context context, String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }
}
