/*
 * SplashActivity reads this record back with SerializableUtils and shows the image at savePath
 * when that file exists.
 */
package com.mirevio.koudt.bean;

import java.io.Serializable;

/**
 * 闪屏数据，序列化保存在 splash.srr
 */
public class SplashBean implements Serializable {
    /**
     * The fixed serialVersionUID keeps a saved record readable after compatible changes to this
     * class; changing the value makes existing files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String pic;
    private String linkurl;
    private String time;
    /** 图片下载后的本地路径 **/
    public String savePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
