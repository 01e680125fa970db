// Stand-in for xUtils (com.lidroid.xutils): send() runs the request on OkHttp 3 and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * send returns nothing here, while xUtils returns an HttpHandler that can cancel the request;
     * a status outside 2xx reaches onFailure with the response body as msg.
     */
    public void send(HttpRequest.HttpMethod method, String url, final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).method(method.name(), null).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String text = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> callBack.onSuccess(new ResponseInfo<>(text)));
                    } else {
                        final String msg = "response code " + response.code();
                        main.post(() -> callBack.onFailure(new HttpException(msg, null), text));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
