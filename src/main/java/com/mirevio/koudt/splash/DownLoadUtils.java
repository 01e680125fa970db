/*
 * Downloads each URL in turn on one new background thread, saving each into dir under the last
 * path segment of its URL, then hands the absolute paths of the files that were fully written to
 * the callback on that same thread. Failed URLs are logged and skipped, so the list can be shorter
 * than urls or empty; downLoad itself returns at once.
 */
package com.mirevio.koudt.splash;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 闪屏图片下载：在子线程里依次下载（调用方在主线程的网络回调中调用），
 * 保存为 dir 下与URL同名的文件，结束后在该子线程回调成功保存的路径
 */
public class DownLoadUtils {

    public interface DownLoadInterFace {
        void afterDownLoad(ArrayList<String> savePaths);
    }

    public static void downLoad(final String dir, final DownLoadInterFace downLoadInterFace, final String... urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is built for every call; the mkdirs result is ignored, so an
                // existing dir is fine.
                OkHttpClient client = new OkHttpClient();
                ArrayList<String> savePaths = new ArrayList<String>();
                new File(dir).mkdirs();
                for (String url : urls) {
                    File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                    // try-with-resources closes the response on every path, including the continue
                    // for a non-2xx status.
                    try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                        if (!response.isSuccessful()) {
                            Log.d("SplashDemo", "下载失败 " + url + " " + response.code());
                            continue;
                        }
                        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        }
                        // Reached only after the copy loop and the closing of both streams finish
                        // without an exception.
                        savePaths.add(file.getAbsolutePath());
                    } catch (Exception e) {
                        Log.d("SplashDemo", "下载失败 " + url + " " + e);
                        // Removes any partly written file so no truncated copy stays in dir.
                        file.delete();
                    }
                }
                // Called on the worker thread, not the main thread, so UI work in the callback
                // needs its own thread switch.
                downLoadInterFace.afterDownLoad(savePaths);
            }
        }).start();
    }
}
