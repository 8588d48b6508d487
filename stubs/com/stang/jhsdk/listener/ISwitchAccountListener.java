package com.stang.jhsdk.listener;

import com.stang.jhsdk.bean.STJHOpenUserBean;

/** Stand-in for the channel SDK's callback type (the channel SDK is not served anywhere). */
public interface ISwitchAccountListener {
    void onSwitchSuccess(STJHOpenUserBean user);

    void onSwitchFailure(String msg);
}
