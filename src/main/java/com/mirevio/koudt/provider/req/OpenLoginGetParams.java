/*
 * Plain mutable holder for eight strings, openId, sex, nickName, headImgUrl, area, comefrom,
 * source and vcode, each with a getter and setter that only store or return the field. The class
 * has no constructor logic, defaults or validation, so an instance is filled field by field and
 * any field not set reads null.
 */
package com.mirevio.koudt.provider.req;

public class OpenLoginGetParams {
    private String openId;
    /**
     * sex is a String rather than a number or enum, so whatever encoding the caller uses is kept
     * as text.
     */
    private String sex;
    private String nickName;
    /**
     * headImgUrl is kept as text; it is not parsed or checked as a URL here.
     */
    private String headImgUrl;
    private String area;
    private String comefrom;
    private String source;
    private String vcode;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getComefrom() {
        return comefrom;
    }

    public void setComefrom(String comefrom) {
        this.comefrom = comefrom;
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
