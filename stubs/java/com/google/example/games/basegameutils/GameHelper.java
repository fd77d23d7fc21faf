package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Random;

/**
 * Stand-in for the Play Games sample's GameHelper (a sign-in service), in the variant this game
 * uses (withFailDialog, getPlayerId). With no automatic attempts, sign-in happens when the user
 * starts it and succeeds with the device player's id, telling the listener on the main thread;
 * signOut ends it. Only test code can make a sign-in fail, cancelled or with an error.
 */
public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    public enum Failure { NONE, CANCELLED, ERROR }

    /** Set only by test code. */
    static Failure nextFailure = Failure.NONE;

    private static final String PLAYER_ID = "g" + (100000000L + new Random().nextInt(900000000));

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GameHelperListener listener;
    private int maxAutoSignInAttempts = 3;
    private GoogleApiClient client;
    private Failure lastFailure = Failure.NONE;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    public void setShowErrorDialogs(boolean show) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /** Signs in by itself only while automatic attempts are allowed. */
    public void onStart(Activity activity) {
        if (maxAutoSignInAttempts > 0 && client == null) {
            beginUserInitiatedSignIn();
        }
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean isSignedIn() {
        return client != null;
    }

    public void beginUserInitiatedSignIn() {
        final Failure failure = nextFailure;
        handler.post(new Runnable() {
            @Override
            public void run() {
                lastFailure = failure;
                if (failure == Failure.NONE) {
                    client = new GoogleApiClient(PLAYER_ID);
                    listener.onSignInSucceeded();
                } else {
                    listener.onSignInFailed();
                }
            }
        });
    }

    public void signOut() {
        client = null;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    /** A failure with an error is the game's to show; a cancel is not. */
    public boolean withFailDialog() {
        return lastFailure == Failure.ERROR;
    }

    public String getPlayerId() {
        return client == null ? null : client.getPlayerId();
    }
}
