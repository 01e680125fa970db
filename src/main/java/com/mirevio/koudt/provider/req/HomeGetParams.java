/*
 * Plain mutable holder for five strings, userId, type, lastId, source and vcode, exposed only
 * through getter and setter pairs that store or return each value as given.
 */
package com.mirevio.koudt.provider.req;

public class HomeGetParams {
    /**
     * Nothing sets a default, so each field reads null until its setter is called.
     */
    private String userId;
    private String type;
    private String lastId;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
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
