/*
 * Unlike Flurry, nothing is sent anywhere: each call only appends a line to calls for test code to
 * read.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for Flurry analytics (not served by Maven Central): accepts each call and records it. */
public final class FlurryAgent {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setLogEnabled(boolean enabled) {
        calls.add("setLogEnabled(" + enabled + ")");
    }

    public static void setLogEvents(boolean logEvents) {
        calls.add("setLogEvents(" + logEvents + ")");
    }

    public static void init(Context context, String apiKey) {
        calls.add("init(" + apiKey + ")");
    }

    public static void onStartSession(Context context) {
        calls.add("onStartSession");
    }

    public static void onEndSession(Context context) {
        calls.add("onEndSession");
    }

    public static void logEvent(String eventId) {
        calls.add("logEvent(" + eventId + ")");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        calls.add("logEvent(" + eventId + ", " + new TreeMap<String, String>(parameters) + ")");
    }
}
