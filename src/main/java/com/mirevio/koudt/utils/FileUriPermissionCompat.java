/*
 * Produces a shareable Uri for a local File and grants read and write access on it to every
 * activity that can handle a given Intent.
 */
package com.mirevio.koudt.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 7.0 以上用 FileProvider 共享文件
 */
public class FileUriPermissionCompat {
    public static final String AUTHORITY = "com.mirevio.koudt.fileprovider";

    public static Uri adaptUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        // Flags go on the intent and are also granted explicitly to each resolving package;
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
    }
}
