/*
 * Holds only source and vcode, two strings with a plain getter and setter each; both start null.
 */
package com.mirevio.koudt.provider.req;

public class SplashGetParams {
    private String source;
    private String vcode;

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
