package com.facebook;

import java.util.Date;
import java.util.List;

/** Stand-in for the Facebook SDK 3.x access token: its string, expiry and permissions. */
public final class AccessToken {
    static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;

    final String token;
    final Date expires;
    final List<String> permissions;

    AccessToken(String token, Date expires, List<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.permissions = permissions;
    }

    /** Without an expiry, the token is taken as new. */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken,
                expirationTime != null ? expirationTime : new Date(System.currentTimeMillis() + LIFETIME_MS), permissions);
    }
}
