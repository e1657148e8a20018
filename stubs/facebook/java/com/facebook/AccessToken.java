/*
 * Stand-in for the Facebook SDK (sign-in and sharing service, not part of this project): only the
 * members this SDK calls. The README names it.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Held in memory only, unlike the real SDK, which persists it across restarts.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The sign-in result carries no expiry here, so a token lasts until logout. */
    public boolean isExpired() {
        return false;
    }
}
