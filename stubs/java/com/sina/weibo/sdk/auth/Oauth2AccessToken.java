// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a sign-in token; valid while not expired.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String token;
    private final String uid;
    private final long expiresTime;
    private final String phoneNum;

    public Oauth2AccessToken(String token, String expiresInSeconds, String uid, String phoneNum) {
        this.token = token;
        // An empty or non-numeric expiresInSeconds throws here; the Weibo SDK leaves the expiry
        // unset instead.
        this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
        this.uid = uid;
        this.phoneNum = phoneNum;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    long getExpiresTime() {
        return expiresTime;
    }
}
