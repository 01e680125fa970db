/*
 * One picture of a feed: a full path, a smaller path and its size. width and height are strings,
 * so computing an aspect ratio, for example 600 over 800 giving 0.75, requires parsing both first.
 */
package com.mirevio.koudt.bean;

import java.io.Serializable;

public class PictureBean implements Serializable {
    private String path;
    private String pathSmall;
    private String width;
    private String height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathSmall() {
        return pathSmall;
    }

    public void setPathSmall(String pathSmall) {
        this.pathSmall = pathSmall;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
