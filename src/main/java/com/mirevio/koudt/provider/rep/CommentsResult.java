/*
 * Holds a response made of a status string and a list of CommentBean items, with plain accessors
 * and a toString that prints both.
 */
package com.mirevio.koudt.provider.rep;

import com.mirevio.koudt.bean.CommentBean;

import java.util.ArrayList;

public class CommentsResult {
    private String status;
    /**
     * Stays null until setData is called; the setter keeps the caller's list itself, so later
     * changes to that list show here.
     */
    private ArrayList<CommentBean> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<CommentBean> getData() {
        return data;
    }

    public void setData(ArrayList<CommentBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommentsResult{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}
