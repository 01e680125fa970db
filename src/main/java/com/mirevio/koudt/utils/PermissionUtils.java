/*
 * Checks a set of runtime permissions and either reports that they are granted at once or asks the
 * user. Without a listener the request goes through ActivityCompat, and the result reaches the
 * activity's own onRequestPermissionsResult. With a listener, a PermissionFragment with no UI is
 * attached, makes the request, passes the outcome to the listener and then removes itself.
 */
package com.mirevio.koudt.utils;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * 动态申请权限；有监听时用一个无界面的Fragment接收结果
 */
public class PermissionUtils {

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissions(FragmentActivity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        // All permissions must already be held; one missing sets granted to false, and an empty
        // array counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            // When everything is already granted and listener is null, nothing happens at all.
            if (listener != null) {
                listener.onPermissionGranted();
            }
        } else if (listener == null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            PermissionFragment fragment = new PermissionFragment();
            // The field is private but reachable here because the fragment class is nested in this
            // class.
            fragment.listener = listener;
            // commitNow attaches the fragment synchronously, so the requestPermissions call right
            // after runs on an attached fragment; requestPermissions on an unattached fragment
            // throws IllegalStateException.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static class PermissionFragment extends Fragment {
        private OnPermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result array, as when the request is interrupted, counts as denied;
            // requestCode is not compared, so every result delivered here goes to the listener.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (listener != null) {
                if (granted) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied();
                }
            }
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
