/*
 * Holds only static fields, so every screen in the process sees the same login state. setLogged
 * writes both tokens and the flag together. Nothing here clears them, so once set they last until
 * the process ends.
 */
package com.mitatec.sdk;

import com.mitatec.sdk.listener.ExitAppListener;

/**
 * The account state that the screens share: set by a successful login, read by the gift and
 * coupon requests. The game sets the exit listener.
 */
public class MitaTecSDK {
    private static boolean logged;
    private static String accessToken;
    private static String refreshToken;
    private static ExitAppListener exitAppListener;

    /**
     * Null tokens are stored as given, and the flag still becomes true.
     */
    public static void setLogged(String access, String refresh) {
        accessToken = access;
        refreshToken = refresh;
        logged = true;
    }

    public static boolean getLogged() {
        return logged;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static void setExitAppListener(ExitAppListener listener) {
        exitAppListener = listener;
    }

    public static ExitAppListener getExitAppListener() {
        return exitAppListener;
    }
}
