/*
 * Android application entry that defers to STApplication; the int constructor ignores its flag and
 * always passes 0.
 */
package com.elbeto.sdk.union.plugin;

import com.stang.jhsdk.STApplication;

public class MitaTecApplication extends STApplication {
    public MitaTecApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public MitaTecApplication(int flag) {
        super(0);
    }
}
