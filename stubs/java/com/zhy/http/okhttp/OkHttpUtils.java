// Stand-in for okhttputils (com.zhy:okhttputils): post() form/multipart builder handing on to OkHttp 3.
package com.zhy.http.okhttp;

public class OkHttpUtils {

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
