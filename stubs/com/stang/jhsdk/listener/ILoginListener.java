package com.stang.jhsdk.listener;

import com.stang.jhsdk.bean.STJHOpenUserBean;

/** Stand-in for the channel SDK's callback type (the channel SDK is not served anywhere). */
public interface ILoginListener {
    void onLoginSuccess(STJHOpenUserBean user);

    void onLoginFailure(String msg);
}
