package com.elbeto.sdk.union.bridge;

/**
 * Stand-in for the union host's user bean: the user that the union server verified.
 */
public class UserInfo {
    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " token=" + token;
    }
}
