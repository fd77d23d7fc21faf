/*
 * Runs on the IntentService worker thread for each intent forwarded by GcmBroadcastReceiver. It
 * asks GoogleCloudMessaging for the message type and, for send-error, deleted and ordinary
 * messages, posts a notification built from the "title" and "alert" extras. Tapping the
 * notification opens the app's launcher activity with all of the push extras attached.
 */
package com.eltenix.push.logic;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eltenix.push.notification.NotificationHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    /**
     * Fixed id used for every notify call here, so each new push replaces the notification left by
     * the previous one instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService(){
        super("GcmIntentService");
    }

    /**
     * Mutates the caller's intent to point at the named class in this package, then starts it as a
     * service.
     */
    static void startNamedService(Context context, Intent intent, String name) {
        intent.setClassName(context, name);
        context.startService(intent);
    }

    private void showNotification(Bundle extras) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {

            Intent targetIntent = packageManager.getLaunchIntentForPackage(getPackageName());
            if (targetIntent != null) {
                // SINGLE_TOP together with CLEAR_TOP brings an existing instance of the launcher
                // activity forward, clearing activities above it, instead of stacking a new copy.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                targetIntent.putExtras(extras);
                // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused
                // each time and its extras are overwritten by this push's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                String pkg = getPackageName();
                // Stays 0 if the application info lookup fails; the exception is only printed.
                int icon = 0;
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
                    icon = applicationInfo.icon;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NotificationHelper.Builder builder = new NotificationHelper.Builder(this)
                        .setIcon(icon)
                        .setAutoCancel(true)
                        .setTitle(extras.getString("title"))
                        .setStyle(new NotificationHelper.BigTextStyle().setText(extras.getString("alert")))
                        .setContentText(extras.getString("alert"));

                builder.setContentIntent(pendingIntent);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            // Intents with no extras, or with an empty bundle, post nothing. Message types other
            // than the three checked are ignored as well.
            if (extras != null && !extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    showNotification(extras);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    showNotification(extras);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    showNotification(extras);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
