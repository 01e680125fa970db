/*
 * Plain mutable holder for five strings, userId, pictureId, location, source and vcode, each with
 * a getter and setter that store or return the value as given.
 */
package com.mirevio.koudt.provider.req;

public class ReportGetParams {
    /**
     * Fields start null; the setters accept any value, null or empty included, and perform no
     * checks, so an unset field stays null.
     */
    private String userId;
    private String pictureId;
    private String location;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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
