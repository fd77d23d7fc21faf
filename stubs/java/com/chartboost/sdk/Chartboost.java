package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Chartboost ads (not served by Maven Central): accepts each call and records it. It
 * shows no ad, so a back press is never its to use.
 */
public final class Chartboost {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        calls.add("startWithAppId(" + appId + ")");
    }

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static boolean onBackPressed() {
        calls.add("onBackPressed");
        return false;
    }
}
