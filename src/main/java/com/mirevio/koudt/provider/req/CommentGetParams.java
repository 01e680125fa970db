/*
 * Holds the values for a comment request: userId, the target commentid, a type and the info text,
 * plus source and vcode. type is not restricted here; any string is accepted, and every field is
 * null until set.
 */
package com.mirevio.koudt.provider.req;

public class CommentGetParams {
    private String userId;
    private String commentid;
    private String type;
    /**
     * info is free text with no length or emptiness check.
     */
    private String info;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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
