package com.eltenix.core.utils.log;

import android.util.Log;

/** The SDK's debug log; off when enabled is false. */
public final class CoreLog {
    public static boolean enabled = true;

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
