package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google's GCM client (a push service, not served by Maven Central): tells a
 * received message's type from its "message_type" extra, and registers an app with its senders,
 * answering a new registration id once and the same id again for the rest of the process.
 */
public final class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final Map<String, String> REGISTRATIONS = new HashMap<String, String>();
    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    /** "gcm" when the extra is absent. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /** Blocks as GCM does; the id belongs to this app and these senders. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        String key = packageName + ":" + String.join(",", senderIds);
        synchronized (REGISTRATIONS) {
            String id = REGISTRATIONS.get(key);
            if (id == null) {
                id = UUID.randomUUID().toString();
                REGISTRATIONS.put(key, id);
            }
            return id;
        }
    }
}
