package com.eltenix.core.utils;

public final class DeviceUtils {

    /** The device clock in unix seconds. */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
