/*
 * Shared keys and locations for the splash download: the intent extra key, the value that triggers
 * a fetch, the save directory and the record file name.
 */
package com.mirevio.koudt.splash;

import com.mirevio.koudt.config.Constant;

public interface Constants {

    /**下载闪屏页面**/
    public static final String EXTRA_DOWNLOAD = "extra_download";
    public static final String DOWNLOAD_SPLASH = "download_splash";

    /**闪屏页面保存路径**/
    public static final String SPLASH_PATH = Constant.logPath;
    public static final String SPLASH_FILE_NAME = "splash.srr";

}
