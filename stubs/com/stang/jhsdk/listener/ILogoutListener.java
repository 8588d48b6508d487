package com.stang.jhsdk.listener;

/** Stand-in for the channel SDK's callback type (the channel SDK is not served anywhere). */
public interface ILogoutListener {
    void onLogoutSuccess(String openId, String userId, String nickName, String logoutTime);

    void onLogoutFailure(String msg);
}
