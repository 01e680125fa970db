// Stand-in for xUtils (com.lidroid.xutils): a successful answer; result holds the body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
