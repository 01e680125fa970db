/*
 * Data holder for one comment on a feed, with its author in issueUser and the replies under it in
 * comments. All values, counts included, are kept as strings, so likeNum must be parsed before any
 * arithmetic.
 */
package com.mirevio.koudt.bean;

import java.util.ArrayList;

public class CommentBean {
    private String id;
    private String userid;
    private String feedid;
    private String type;
    private String content;
    private String likeNum;
    private String time;
    /**
     * Author of the comment, using the same FeedUser type that FeedBean uses for a post's author.
     */
    private FeedUser issueUser;
    /**
     * Replies to this comment. The list is null until setComments runs, so callers need a null
     * check before reading its size.
     */
    private ArrayList<ReplyBean> comments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public FeedUser getIssueUser() {
        return issueUser;
    }

    public void setIssueUser(FeedUser issueUser) {
        this.issueUser = issueUser;
    }

    public ArrayList<ReplyBean> getComments() {
        return comments;
    }

    public void setComments(ArrayList<ReplyBean> comments) {
        this.comments = comments;
    }
}
