/*
 * Receives the user ID from the server's login reply, not the text typed in the dialog.
 */
package com.mitatec.sdk.listener;

/**
 * Told once a user has logged in through LoginDialog.
 */
public interface LoginListener {
    void onLoginSuccess(String userId);
}
