/*
 * Unlike MobileAppTracker, nothing is measured or sent: each call only appends a line to calls,
 * and init records the advertiser id but not the conversion key.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for MobileAppTracker (not served by Maven Central): accepts each call and records it. */
public class MobileAppTracker {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        calls.add("init(" + advertiserId + ")");
        return new MobileAppTracker();
    }

    public void setReferralSources(Activity activity) {
        calls.add("setReferralSources");
    }

    public void setFacebookUserId(String id) {
        calls.add("setFacebookUserId(" + id + ")");
    }

    public void setUserId(String id) {
        calls.add("setUserId(" + id + ")");
    }

    public void setExistingUser(boolean existing) {
        calls.add("setExistingUser(" + existing + ")");
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
        calls.add("setGoogleAdvertisingId(" + id + ", " + limitAdTracking + ")");
    }

    public void setAndroidId(String id) {
        calls.add("setAndroidId(" + id + ")");
    }

    public void measureSession() {
        calls.add("measureSession");
    }

    public void measureAction(String event) {
        calls.add("measureAction(" + event + ")");
    }

    public void measureAction(String event, List<MATEventItem> items, double revenue, String currency, String referenceId) {
        calls.add("measureAction(" + event + ", " + items + ", " + revenue + ", " + currency + ", " + referenceId + ")");
    }
}
