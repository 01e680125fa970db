/*
 * Downloads one URL asynchronously into Constant.logPath under the given name, and reports
 * progress, failure and success to the caller on the main thread. Bytes go to name.tmp first and
 * are renamed to name only after the whole body is copied. enqueue returns at once; OkHttp runs
 * the Callback on its own threads, and every caller callback is moved to the main thread through
 * the shared Handler.
 */
package com.mirevio.koudt.utils;

import android.os.Handler;
import android.os.Looper;

import com.mirevio.koudt.config.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载图片到 Constant.logPath，回调在主线程
 */
public class DownLoadUtils {
    /**
     * One client is shared by all downloads, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main Looper, so every runnable posted here runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface ReqProgressCallBack {
        void onProgress(long total, long current);

        void failed();

        void success(File file);
    }

    public static void downLoadFile(String url, String name, final ReqProgressCallBack callBack) {
        File dir = new File(Constant.logPath);
        dir.mkdirs();
        final File file = new File(dir, name);
        // 先写临时文件，下载完整后再改名，避免残缺文件被当作已缓存
        final File tmp = new File(dir, name + ".tmp");
        // Returns immediately; the result arrives later through callBack.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread; only the callBack.failed call is posted to the main
                // thread.
                Logger.e("DownLoadUtils", "下载失败 " + e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.failed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read on this path, so the response is closed before the shared
                // failure path reports failed once.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // contentLength is -1 when the server sends no length, so onProgress then receives
                // total -1 while current still counts up.
                final long total = response.body().contentLength();
                long current = 0;
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        current += len;
                        // The loop variable is copied into a final local for the anonymous
                        // Runnable. One post happens per read chunk, so a 1 MB body, 1048576
                        // bytes, posts at least 128 progress updates with an 8192-byte buffer.
                        final long finalCurrent = current;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(total, finalCurrent);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Deletes the partial temp file so a broken download never reaches the final
                    // name.
                    tmp.delete();
                    onFailure(call, e);
                    return;
                }
                // renameTo reports failure by returning false rather than throwing, so the result
                // must be checked.
                if (!tmp.renameTo(file)) {
                    onFailure(call, new IOException("rename failed"));
                    return;
                }
                // Posted after all progress runnables on the same Handler, so on the main thread
                // success arrives after the last onProgress, with the file already at its final
                // name.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.success(file);
                    }
                });
            }
        });
    }
}
