package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult: only the code the callers compare with. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
