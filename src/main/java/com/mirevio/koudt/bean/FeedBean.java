/*
 * Data holder for one feed post: text, time, counters, favor and collection flags, the author and
 * the attached pictures. It implements Serializable, and so do its nested types FeedUser and
 * PictureBean, so a whole post can be put in an Intent extra or written to disk.
 */
package com.mirevio.koudt.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so one is derived from the class shape. Adding or removing a
 * field makes copies serialized earlier unreadable.
 */
public class FeedBean implements Serializable {
    private String id;
    private String hotId;
    private String info;
    private String time;
    /**
     * The counters are strings, so changing one means parsing it, updating it and writing it back.
     */
    private String favorCount;
    private String commentCount;
    private String browsecount;
    private boolean favor;
    private boolean collection;
    private FeedUser issueUser;
    private ArrayList<PictureBean> picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHotId() {
        return hotId;
    }

    public void setHotId(String hotId) {
        this.hotId = hotId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFavorCount() {
        return favorCount;
    }

    public void setFavorCount(String favorCount) {
        this.favorCount = favorCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getBrowsecount() {
        return browsecount;
    }

    public void setBrowsecount(String browsecount) {
        this.browsecount = browsecount;
    }

    public boolean isFavor() {
        return favor;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public FeedUser getIssueUser() {
        return issueUser;
    }

    public void setIssueUser(FeedUser issueUser) {
        this.issueUser = issueUser;
    }

    public ArrayList<PictureBean> getPicture() {
        return picture;
    }

    public void setPicture(ArrayList<PictureBean> picture) {
        this.picture = picture;
    }
}
