package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/** Stand-in for the Facebook SDK 3.x app events (an analytics service): records each event. */
public class AppEventsLogger {
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records nothing here, unlike the SDK, which logs an app activation event.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }

    public void logEvent(String eventName) {
        logged.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(eventName + " " + fields(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        logged.add(eventName + " " + valueToSum + " " + fields(parameters));
    }

    private static TreeMap<String, Object> fields(Bundle parameters) {
        TreeMap<String, Object> fields = new TreeMap<String, Object>();
        for (String key : parameters.keySet()) {
            fields.put(key, parameters.get(key));
        }
        return fields;
    }
}
