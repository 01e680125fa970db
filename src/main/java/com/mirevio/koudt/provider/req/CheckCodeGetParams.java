/*
 * Holds mobile, source and vcode as strings. Each is null until its setter runs, and no format
 * check is made on mobile.
 */
package com.mirevio.koudt.provider.req;

public class CheckCodeGetParams {
    private String mobile;
    private String source;
    private String vcode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
