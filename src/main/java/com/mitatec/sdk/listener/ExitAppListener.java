/*
 * Single no-argument callback, run only after ExitAppDialog has started to dismiss.
 */
package com.mitatec.sdk.listener;

/**
 * Told when the user confirms leaving the game in ExitAppDialog.
 */
public interface ExitAppListener {
    void onExitApp();
}
