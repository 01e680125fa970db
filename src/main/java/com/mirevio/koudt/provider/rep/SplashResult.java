/*
 * Holds a splash response as a status string plus one SplashBean. SplashDownLoadService passes
 * this class to its response handler, but reads the raw JSON string itself in
 * onSuccessWithNoparse.
 */
package com.mirevio.koudt.provider.rep;

import com.mirevio.koudt.bean.SplashBean;

/**
 * 类描述： spalSh图片请求
 */
public class SplashResult {
    private String status;
    private SplashBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SplashBean getData() {
        return data;
    }

    public void setData(SplashBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SplashResult{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}
