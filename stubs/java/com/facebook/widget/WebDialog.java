package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.GraphServer;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x web dialogs (feed and app requests): shown, the user
 * completes them at once and GraphServer keeps what was sent with a new id. Only test code can
 * make the user answer otherwise.
 */
public class WebDialog extends Dialog {
    /** How the user answers: SENT, CLOSED (no id), CANCELLED, CANCEL_BUTTON (error 4201), ERROR. */
    public enum Answer { SENT, CLOSED, CANCELLED, CANCEL_BUTTON, ERROR }

    /** Set only by test code. */
    static Answer answer = Answer.SENT;

    private final String path;
    private final String idKey;
    private final JSONObject fields;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, String path, String idKey, JSONObject fields, OnCompleteListener listener) {
        super(context);
        this.path = path;
        this.idKey = idKey;
        this.fields = fields;
        this.listener = listener;
    }

    @Override
    public void show() {
        // Unlike the SDK, which loads the dialog in a web view and answers only once the user
        // acts, this dismisses at once and calls the listener before show returns.
        super.show();
        dismiss();
        Bundle values = new Bundle();
        FacebookException error = null;
        switch (answer) {
            case SENT:
                values.putString(idKey, GraphServer.keep(path, fields));
                break;
            case CANCELLED:
                error = new FacebookOperationCanceledException("User canceled");
                break;
            case CANCEL_BUTTON:
                error = new FacebookServiceException(new FacebookRequestError(4201, "User canceled log in"), "Cancelled");
                break;
            case ERROR:
                error = new FacebookException("The dialog failed");
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onComplete(error == null ? values : null, error);
        }
    }

    abstract static class Builder<T extends Builder<T>> {
        private final Context context;
        private final String path;
        private final String idKey;
        final JSONObject fields = new JSONObject();
        private OnCompleteListener listener;

        Builder(Context context, String path, String idKey) {
            this.context = context;
            this.path = path;
            this.idKey = idKey;
        }

        @SuppressWarnings("unchecked")
        T put(String name, String value) {
            try {
                fields.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (T) this;
        }

        public WebDialog build() {
            return new WebDialog(context, path, idKey, fields, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        /**
         * The session is ignored here, whereas the SDK sends the dialog with the session's access
         * token.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "feed_dialog", "post_id");
            for (String key : parameters.keySet()) {
                put(key, parameters.getString(key));
            }
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session) {
            super(context, "apprequests", "request");
        }

        public RequestsDialogBuilder setTitle(String title) {
            return put("title", title);
        }

        public RequestsDialogBuilder setTo(String to) {
            return put("to", to);
        }

        public RequestsDialogBuilder setMessage(String message) {
            return put("message", message);
        }
    }
}
