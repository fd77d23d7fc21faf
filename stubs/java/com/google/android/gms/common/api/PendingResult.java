package com.google.android.gms.common.api;

/** Stand-in for Google Play services' pending result. */
public interface PendingResult<R> {
    /** Blocks until the result is in. */
    R await();
}
