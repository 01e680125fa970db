/*
 * App-wide singleton wrapping one platform progress dialog; start closes any earlier dialog first,
 * so at most one is shown, and it keeps the owning Activity so dismissal is skipped once that
 * Activity is destroyed.
 */
package com.mirevio.koudt.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 网络请求时的加载框；只在未结束的Activity上显示
 */
public class ProgressDialog {
    private static ProgressDialog instance;
    private android.app.ProgressDialog dialog;
    private Activity activity;

    public static synchronized ProgressDialog getInstance() {
        if (instance == null) {
            instance = new ProgressDialog();
        }
        return instance;
    }

    public void startProgressDialog(Context context) {
        // A context that is not an Activity, such as the application context, or a finishing
        // Activity shows no dialog and returns silently.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Dismisses and forgets any dialog still open from an earlier call before creating the new
        // one.
        stopProgressDialog();
        activity = (Activity) context;
        dialog = new android.app.ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.show();
    }

    public void stopProgressDialog() {
        // Calling stop with no dialog is a no-op; the references are cleared in every case.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
    }
}
