package com.stang.jhsdk;

import android.app.Application;

/** Stand-in for the channel SDK's application base class; the flag is not used here. */
public class STApplication extends Application {
    public STApplication() {
    }

    public STApplication(int flag) {
    }
}
