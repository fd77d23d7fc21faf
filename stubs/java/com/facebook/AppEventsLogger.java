package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK 3.x app events (an analytics service): accepts the calls. */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
