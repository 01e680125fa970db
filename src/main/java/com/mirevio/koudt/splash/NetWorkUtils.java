/*
 * Reports whether the device has an active network in the CONNECTED state, asking the system
 * ConnectivityManager.
 */
package com.mirevio.koudt.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    /*
    判断当前网络是否可用
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        // With no active network the info is null, and a network still connecting or suspended
        // counts as unavailable.
        if (netinfo != null && netinfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
}
