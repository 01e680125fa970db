/*
 * Plain mutable holder for userId, type, source and vcode as strings plus picValue as a
 * java.io.File, each with a getter and setter that store or return the field as given.
 */
package com.mirevio.koudt.provider.req;

import java.io.File;

public class UpdateHeadGetParams {
    private String userId;
    private String type;
    /**
     * Holds a File reference, a path, not the image bytes; the setter does not check that the file
     * exists or is readable.
     */
    private File picValue;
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

    public File getPicValue() {
        return picValue;
    }

    public void setPicValue(File picValue) {
        this.picValue = picValue;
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
