/*
 * Unlike the SDK's share dialog, which opens the Facebook app and reports back through activity
 * results, present here opens nothing and keeps the share at once.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.GraphServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x native share dialog: it can show when the Facebook app is
 * installed; presenting shares at once, kept by GraphServer with a new post id.
 */
public class FacebookDialog {
    private final JSONObject fields;

    private FacebookDialog(JSONObject fields) {
        this.fields = fields;
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        public final Bundle result = new Bundle();
    }

    /**
     * The features are ignored: only an installed Facebook app is checked, whereas the SDK also
     * checks that the app supports them.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PendingCall present() {
        PendingCall call = new PendingCall();
        call.result.putString("com.facebook.platform.extra.POST_ID", GraphServer.keep("share_dialog", fields));
        return call;
    }

    public abstract static class Builder {
        final JSONObject fields = new JSONObject();

        Builder put(String name, String value) {
            try {
                fields.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(fields);
        }
    }

    public static class ShareDialogBuilder extends Builder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setName(String name) {
            put("name", name);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            put("caption", caption);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            put("picture", picture);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            put("link", link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            put("description", description);
            return this;
        }
    }
}
