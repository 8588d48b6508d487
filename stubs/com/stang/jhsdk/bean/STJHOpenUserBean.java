package com.stang.jhsdk.bean;

/** Stand-in for the channel SDK's signed-in user: its open id and login token. */
public class STJHOpenUserBean {
    private final String openId;
    private final String token;

    public STJHOpenUserBean(String openId, String token) {
        this.openId = openId;
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
