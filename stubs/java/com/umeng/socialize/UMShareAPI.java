// Stand-in for the Umeng share SDK (com.umeng.socialize): routes screen results of a share.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ShareAction opens no share screen, so no result is waiting here
    }
}
