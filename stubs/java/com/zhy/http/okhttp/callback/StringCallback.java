// Stand-in for okhttputils (com.zhy:okhttputils): the string callback; every call arrives on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {

    /**
     * Abstract here, while the library gives this method, onAfter and inProgress empty bodies.
     */
    public abstract void onBefore(Request request, int id);

    public abstract void onAfter(int id);

    public abstract void inProgress(float progress, long total, int id);

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
