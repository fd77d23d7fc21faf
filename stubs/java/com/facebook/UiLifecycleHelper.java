package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for the Facebook SDK 3.x UI helper: follows the activity and completes the share
 * dialog it tracks with the next activity result.
 */
public class UiLifecycleHelper {
    private final AppEventsLogger logger = new AppEventsLogger();
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        // Request code, result code and data are ignored, whereas the SDK matches the result to
        // the pending call through the data.
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        if (call != null && callback != null) {
            callback.onComplete(call, call.result);
        }
    }

    public AppEventsLogger getAppEventsLogger() {
        return logger;
    }
}
