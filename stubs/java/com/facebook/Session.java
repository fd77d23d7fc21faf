package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service, not served by Maven Central):
 * opening signs the user in at once with a new token valid for 60 days and calls back OPENED.
 */
public class Session {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        setActiveSession(session);
        session.open(UUID.randomUUID().toString(), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS),
                SessionState.OPENED, callback);
        return session;
    }

    void open(String token, Date expires, SessionState newState, StatusCallback callback) {
        accessToken = token;
        expirationDate = expires;
        state = newState;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final Date getExpirationDate() {
        return expirationDate;
    }

    /** The stand-in shows no login activity, so no result is its. */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
