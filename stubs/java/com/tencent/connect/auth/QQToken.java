// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth): app id, open id and access token with its expiry.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expireTime;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
