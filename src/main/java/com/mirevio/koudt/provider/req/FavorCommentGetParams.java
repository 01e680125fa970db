/*
 * Holds userId and a generic id together with source and vcode. Unlike FavorGetParams, the target
 * is named id rather than feedId, so the two classes are not interchangeable.
 */
package com.mirevio.koudt.provider.req;

public class FavorCommentGetParams {
    private String userId;
    private String id;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
