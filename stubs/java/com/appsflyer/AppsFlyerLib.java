package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for AppsFlyer attribution (not served by Maven Central): accepts each call and records it. */
public final class AppsFlyerLib {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setAppsFlyerKey(String key) {
        calls.add("setAppsFlyerKey(" + key + ")");
    }

    public static void sendTracking(Context context) {
        calls.add("sendTracking");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        calls.add("sendTrackingWithEvent(" + eventName + ", " + eventValue + ")");
    }
}
