/*
 * Handles an incoming push broadcast. It vibrates for half a second and turns the screen on for
 * five seconds, each only when the app holds the matching permission. It then reports a received
 * metric if the extras carry a numeric "_k" id, and finally passes the same intent to
 * GcmIntentService to post the notification. All steps share one try block, so a failure at any
 * point, such as a non-numeric "_k", is only printed and the remaining steps are skipped.
 */
package com.eltenix.push.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;

import com.eltenix.cheat.MetricSender;
import com.eltenix.push.metrics.PushReceivedMetric;

public class GcmBroadcastReceiver extends BroadcastReceiver{

    public static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Each effect is guarded by its own permission check, so a missing permission skips
            // that effect instead of reaching the catch.
            if (context
                    .checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                ((Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
            }

            if (context
                    .checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                PowerManager powerManager = ((PowerManager) context
                        .getSystemService(Context.POWER_SERVICE));
                // ACQUIRE_CAUSES_WAKEUP makes this FULL_WAKE_LOCK turn the screen on when
                // acquired. It is released after five seconds.
                PowerManager.WakeLock wakelock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "TAG"
                );
                wakelock.acquire(5000);
            }

            Bundle args = intent.getExtras();
            if (args != null && args.containsKey("_k")) {
                // The extra is read as an object and converted with toString, so a string "42" and
                // an integer 42 both give pushId 42. Non-numeric text throws
                // NumberFormatException, which also prevents the service start below.
                int pushId = Integer.parseInt(args.get("_k").toString());
                MetricSender.send(context, new PushReceivedMetric(pushId));
            }

            // Reuses the broadcast intent itself, retargeted by class name, so the service sees
            // the same extras and message type.
            GcmIntentService.startNamedService(context, intent, GcmIntentService.class.getName());
            setResult(Activity.RESULT_OK, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
