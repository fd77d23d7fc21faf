package com.facebook;

/** Stand-in for the Facebook SDK 3.x settings: the app version sent with app events. */
public final class Settings {
    private static volatile String appVersion;

    public static void setAppVersion(String version) {
        appVersion = version;
    }
}
