package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (not served by Maven Central):
 * the services are always present.
 */
public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
