// Stand-in for okhttputils (com.zhy:okhttputils): build()'s call object; execute() runs it on OkHttp and answers on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Every callback gets id 0, while the library passes the id set on its builder, which this
     * builder cannot set.
     */
    private static final int ID = 0;

    private final Request request;
    private final boolean upload;

    RequestCall(Request request, boolean upload) {
        this.request = request;
        this.upload = upload;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onBefore(request, ID));
        Request sent = upload ? request.newBuilder().post(progressBody(request.body(), callback, main)).build() : request;
        CLIENT.newCall(sent).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> {
                    callback.onError(call, e, ID);
                    callback.onAfter(ID);
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                Exception error = null;
                String text = null;
                try {
                    if (response.isSuccessful()) {
                        text = response.body().string();
                    } else {
                        error = new IOException("request failed, response code is " + response.code());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                final Exception finalError = error;
                final String finalText = text;
                main.post(() -> {
                    if (finalError != null) {
                        callback.onError(call, finalError, ID);
                    } else {
                        callback.onResponse(finalText, ID);
                    }
                    callback.onAfter(ID);
                });
            }
        });
    }

    private static RequestBody progressBody(final RequestBody body, final StringCallback callback, final Handler main) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final float progress = written * 1.0f / total;
                        main.post(() -> callback.inProgress(progress, total, ID));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
