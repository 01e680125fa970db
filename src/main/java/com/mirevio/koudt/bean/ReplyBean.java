package com.mirevio.koudt.bean;

/**
 * 评论的回复（只用到条数）
 */
public class ReplyBean {
}
