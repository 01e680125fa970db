/*
 * Runs once per process before any screen, setting up the shared static IWXAPI handle, the
 * ImageLoader singleton and two Constant fields that the rest of the app reads.
 */
package com.mirevio.koudt;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirevio.koudt.config.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // ImageLoader must be initialised before any displayImage call, such as the one in
        // ViewHolder.setImageByUrl.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Constant.SCREENWIDTH = getResources().getDisplayMetrics().widthPixels;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, so IS_WIFI becomes false; the value is read
        // once at startup and is not refreshed here.
        Constant.IS_WIFI = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
