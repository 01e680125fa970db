/*
 * Holds a response made of a status string and a CheckCodeBean payload, set and read through plain
 * accessors; toString prints both fields for logging.
 */
package com.mirevio.koudt.provider.rep;

import com.mirevio.koudt.bean.CheckCodeBean;

/**
 * 验证码
 *
 */
public class CheckCodeResult {

    private String status;
    private CheckCodeBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CheckCodeBean getData() {
        return data;
    }

    public void setData(CheckCodeBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CheckCodeResult{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}
