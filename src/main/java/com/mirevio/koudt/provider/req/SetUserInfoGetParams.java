/*
 * Plain mutable holder for seven strings, userId, sex, area, birthday, sign, source and vcode,
 * each with a getter and setter that only store or return the field; every field starts null.
 */
package com.mirevio.koudt.provider.req;

public class SetUserInfoGetParams {
    private String userId;
    private String sex;
    private String area;
    /**
     * birthday is a plain String, so no date format is enforced; CommonUtils.getCurrentDate, for
     * comparison, produces yyyy-MM-dd text.
     */
    private String birthday;
    /**
     * sign is stored unchanged, and like every other field here it may be null, empty or any
     * length.
     */
    private String sign;
    private String source;
    private String vcode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
