/*
 * Persists the push registration id in a private shared preferences file named after the package,
 * together with the app version code it was saved under. getRegistrationId returns an empty string
 * when no id is stored or when the version code has changed since it was saved. saveRegistrationId
 * writes both values together.
 */
package com.eltenix.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Helper class used to save registration id.
 */
public class RegistrationStore {

    private final static String LOG_TAG = RegistrationStore.class.getSimpleName();

    /**
     * Extracts application registration id from shared preferences.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A stored id is ignored once the app version code has changed.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * Saves registration id and application version code to shared preferences.
     */
    public static void saveRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Both public methods use this same file, so ids saved here are the ones read back.
        return context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked, so both public methods can throw if the
            // app's own package is not found.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
