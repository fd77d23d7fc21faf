package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service, not served by Maven Central): a
 * login signs the user in at once, granting what is asked, with a new token valid for 60 days,
 * and calls back OPENED; a new-permissions request grants them too and calls back
 * OPENED_TOKEN_UPDATED. Only test code can make the user decline publish_actions.
 */
public class Session {
    private static final String TOKEN_KEY = "com.facebook.Session.token";
    private static final String EXPIRES_KEY = "com.facebook.Session.expires";
    private static final String PERMISSIONS_KEY = "com.facebook.Session.permissions";
    private static final String STATE_KEY = "com.facebook.Session.state";
    private static Session activeSession;
    /** Set only by test code: the user refuses publish_actions. */
    static boolean declinesPublish = false;

    private SessionState state = SessionState.CREATED;
    private AccessToken token;
    private StatusCallback callback;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** A login from scratch, granting the basic profile; without login UI, nothing opens. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // Without login UI the SDK still opens a session from a cached token; this stub returns
        // null whenever allowLoginUI is false.
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.login(new ArrayList<String>(Arrays.asList("public_profile")), callback);
        return session;
    }

    /**
     * The session saved in the bundle, in its saved state, or with its token loaded but not yet
     * open when it had one; null if none.
     */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        // The caching strategy is ignored; state and token come only from the bundle keys that
        // saveSession writes.
        if (bundle == null || bundle.getString(STATE_KEY) == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(bundle.getString(STATE_KEY));
        if (bundle.getString(TOKEN_KEY) != null) {
            session.token = new AccessToken(bundle.getString(TOKEN_KEY), new Date(bundle.getLong(EXPIRES_KEY)),
                    bundle.getStringArrayList(PERMISSIONS_KEY));
            session.state = SessionState.CREATED_TOKEN_LOADED;
        }
        session.callback = callback;
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session == null) {
            return;
        }
        bundle.putString(STATE_KEY, session.state.name());
        if (session.token != null) {
            bundle.putString(TOKEN_KEY, session.token.token);
            bundle.putLong(EXPIRES_KEY, session.token.expires.getTime());
            bundle.putStringArrayList(PERMISSIONS_KEY, new ArrayList<String>(session.token.permissions));
        }
    }

    private void login(List<String> permissions, StatusCallback newCallback) {
        token = new AccessToken(UUID.randomUUID().toString(),
                new Date(System.currentTimeMillis() + AccessToken.LIFETIME_MS), permissions);
        change(SessionState.OPENED, newCallback);
    }

    /** The callback hears of the change on the main thread, after the caller's turn. */
    private void change(final SessionState newState, StatusCallback newCallback) {
        if (newCallback != null) {
            callback = newCallback;
        }
        state = newState;
        final StatusCallback current = callback;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.call(Session.this, newState, null);
                }
            });
        }
    }

    public final void open(AccessToken accessToken, StatusCallback callback) {
        token = accessToken;
        change(SessionState.OPENED, callback);
    }

    public final void openForRead(OpenRequest request) {
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            change(SessionState.OPENED, request.callback);
        } else {
            login(new ArrayList<String>(request.permissions), request.callback);
        }
    }

    public final void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request.permissions);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        List<String> granted = new ArrayList<String>(request.permissions);
        if (declinesPublish) {
            granted.remove("publish_actions");
        }
        grant(granted);
    }

    private void grant(List<String> permissions) {
        List<String> all = new ArrayList<String>(token.permissions);
        for (String permission : permissions) {
            if (!all.contains(permission)) {
                all.add(permission);
            }
        }
        token = new AccessToken(UUID.randomUUID().toString(), token.expires, all);
        change(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public final void closeAndClearTokenInformation() {
        // Unlike the SDK, which reports CLOSED to the status callback, no callback hears of this
        // close.
        token = null;
        state = SessionState.CLOSED;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public final List<String> getPermissions() {
        return token == null ? new ArrayList<String>() : token.permissions;
    }

    public final String getAccessToken() {
        return token == null ? null : token.token;
    }

    public final Date getExpirationDate() {
        return token == null ? null : token.expires;
    }

    /** The stand-in shows no login activity, so no result is its. */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static final class OpenRequest {
        private List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * The audience here and the login behavior below are ignored, while the SDK uses them when
         * it shows login.
         */
        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this(activity, Arrays.asList(permissions));
        }
    }
}
