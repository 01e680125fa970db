/*
 * Plain mutable holder for four strings, userId, feedId, source and vcode, each exposed through a
 * getter and setter pair that only stores or returns the field.
 */
package com.mirevio.koudt.provider.req;

public class GetCommentsGetParams {
    /**
     * Every field starts null and stays null until its setter runs; no setter checks, trims or
     * rejects its input.
     */
    private String userId;
    private String feedId;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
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
