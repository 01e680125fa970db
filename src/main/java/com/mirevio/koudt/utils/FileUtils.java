/*
 * Measures cached GIF files and turns byte counts into short size labels for display.
 */
package com.mirevio.koudt.utils;

import com.mirevio.koudt.config.Constant;

import java.io.File;

public class FileUtils {
    /**
     * Sums only files directly inside Constant.logPath whose path ends in .gif, without entering
     * subdirectories; a missing path, a non-directory or an empty listing gives 0.
     */
    public static long calCache() {
        long cacheSize = 0;
        File dir = new File(Constant.logPath);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || (files != null && files.length == 0)) {
                cacheSize = 0;
            } else {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getAbsolutePath().endsWith(".gif")) {
                        cacheSize += files[i].length();
                    }
                }
            }
        }
        return cacheSize;
    }

    public static String formatSize(long size) {
        String suffix = "B";

        // Integer division truncates at each step, so anything from 1 KB up to under 1 MB prints
        // whole kilobytes, e.g. 1536 bytes gives 1KB.
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "GB";
                    // Keeps two decimals of GB: 1100 MB gives 107 and prints 1.07GB with the zero
                    // padded in; 1536 MB gives 150 and prints 1.50GB.
                    size = size * 100 / 1024;
                    return String.valueOf(size / 100) + "." + (size % 100 > 0 && size % 100 < 10 ? "0" : "") + String.valueOf(size % 100) + suffix;
                }
                // Multiplying after the MB division leaves size % 100 at 0, so 5 MB prints as
                // 5.0MB.
                size = size * 100;
                return String.valueOf(size / 100) + "." + String.valueOf(size % 100) + suffix;
            }
        }

        return String.valueOf(size) + suffix;
    }
}
