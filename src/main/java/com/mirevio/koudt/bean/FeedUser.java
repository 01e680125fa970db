/*
 * Holds an author's name and head value as strings. It is Serializable so that FeedBean and
 * CommentBean objects holding it can be serialized.
 */
package com.mirevio.koudt.bean;

import java.io.Serializable;

public class FeedUser implements Serializable {
    private String name;
    private String head;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
