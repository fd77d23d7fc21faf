package com.eltenix.core.utils.log;

import android.util.Log;

/** The SDK's debug log. */
public final class CoreLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
