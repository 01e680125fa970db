/*
 * Base callback that turns OkHttpUtils string replies into typed results and optionally shows a
 * progress dialog from onBefore until the reply or error arrives. When parsing is on, onResponse
 * reads the JSON "status" field: "ok" means Gson builds a T from the whole body for onSuccess,
 * anything else sends the "msg" text to onDataError. Network errors and bad bodies go to onFaile,
 * and with parsing off the raw text goes to onSuccessWithNoparse. Subclasses override only the
 * empty hooks they need.
 */
package com.mirevio.koudt.provider.base;

import android.content.Context;

import com.google.gson.Gson;
import com.mirevio.koudt.utils.Logger;
import com.mirevio.koudt.utils.ProgressDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 网络请求回调基类
 */

public abstract class HttpStringResponseHandler<T> extends StringCallback {

    private Context context;
    private boolean isNeedParse;
    private boolean isNeedProgress;
    /**
     * Needed because T is erased at runtime; Gson uses this class to know what type to build.
     */
    private Class<T> cls;

    public HttpStringResponseHandler(Context context, Class<T> cls, boolean isNeedParse, boolean isNeedProgress) {
        this.context = context;
        this.cls = cls;
        this.isNeedParse = isNeedParse;
        this.isNeedProgress = isNeedProgress;
    }


    @Override
    public void onBefore(Request request, int id) {
        if (isNeedProgress) {
            ProgressDialog.getInstance().startProgressDialog(context);
        }
    }

    @Override
    public void onAfter(int id) {
        if (isNeedProgress) {
            ProgressDialog.getInstance().stopProgressDialog();
        }
    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    public void onSuccess(T t) {

    }

    public void onDataError(String result) {

    }

    public void onSuccessWithNoparse(String result) {

    }

    public void onFaile(String res) {

    }


    @Override
    public void onError(Call call, Exception e, int id) {
        Logger.e("onError", "网络访问异常，请检查网络！");
        onFaile("网络访问异常，请检查网络！");

        if (isNeedProgress) {
            ProgressDialog.getInstance().stopProgressDialog();
        }
    }

    @Override
    public void onResponse(String response, int id) {
        Logger.e("onResponse", response+"====");

        if (isNeedProgress) {
            ProgressDialog.getInstance().stopProgressDialog();
        }

        // E.g. {"status":"ok",...} calls onSuccess, while {"status":"fail","msg":"x"} calls
        // onDataError("x"). Invalid JSON or a missing status or msg throws, which ends in
        // onFaile("数据错误"). An exception thrown inside an overridden onSuccess is also caught here
        // and reported as onFaile.
        if (isNeedParse) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("ok")) {
                    Gson gson = new Gson();
                    T result = gson.fromJson(response, cls);
                    onSuccess(result);
                } else {
                    String msg = jsonObject.getString("msg");
                    onDataError(msg);
                }
            }catch (Exception e) {
                Logger.e("dddd", "数据错误");
                e.printStackTrace();
                onFaile("数据错误");
            }
        } else {
            onSuccessWithNoparse(response);
        }
    }
}
