/*
 * Plain mutable holder for four strings, userId, nickName, source and vcode, each exposed through
 * a getter and setter that store or return the value unchanged.
 */
package com.mirevio.koudt.provider.req;

public class SetNickNameGetParams {
    private String userId;
    /**
     * nickName is stored exactly as passed; no length or emptiness check happens here.
     */
    private String nickName;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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
