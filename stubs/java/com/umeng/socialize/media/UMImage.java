// Stand-in for the Umeng share SDK (com.umeng.socialize): a picture to share (by URL).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public CompressStyle compressStyle;
    public Bitmap.CompressFormat compressFormat;
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public enum CompressStyle {
        /**
         * The SDK also has QUALITY.
         */
        SCALE
    }
}
