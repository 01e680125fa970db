/*
 * Plain string holder for the userId, list, source and vcode request values. Nothing is validated
 * or defaulted, so each field stays null until its setter runs.
 */
package com.mirevio.koudt.provider.req;

public class BrowsesGetParams {
    private String userId;
    private String list;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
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
