package com.elbeto.sdk.union.api;

import android.os.Bundle;

/**
 * Stand-in for the union host's type of the game's logout listener.
 */
public interface OnLogoutListener {
    void onLogout(Bundle bundle);
}
