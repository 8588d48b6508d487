package com.stang.jhsdk.listener;

/** Stand-in for the channel SDK's callback type (the channel SDK is not served anywhere). */
public interface IPayListener {
    void onPaySuccess();

    void onPayFailure(String msg);

    void onPayCancel();
}
