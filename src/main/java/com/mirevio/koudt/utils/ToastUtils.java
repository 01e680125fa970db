/*
 * Shows short- or long-duration toasts, doing nothing when the Context is null.
 */
package com.mirevio.koudt.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String text) {
        // The null check lets callers skip their own guard; the text itself is passed on
        // unchecked.
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLong(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

}
