/*
 * Plain holder for the user profile fields id, name, sex, area, birthday, sign and head. All are
 * strings with no validation, so an unset field stays null.
 */
package com.mirevio.koudt.bean;

/**
 * Unlike FeedBean it is not Serializable, so it cannot go into an Intent as a Serializable extra
 * or be written with ObjectOutputStream.
 */
public class LoginBean {
    private String id;
    private String name;
    private String sex;
    private String area;
    private String birthday;
    private String sign;
    private String head;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
