/*
 * Plain mutable holder for four strings, mobile, code, source and vcode, each with a getter and
 * setter that store or return the value unchanged.
 */
package com.mirevio.koudt.provider.req;

public class LoginGetParams {
    /**
     * setMobile stores any string; the 11-digit format check is CommonUtils.checkMobileNumber, not
     * this class.
     */
    private String mobile;
    private String code;
    private String source;
    private String vcode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
