package com.elravo.fzmobile.fzudid;

import android.os.Build;

import com.elravo.fzmobile.exceptions.UdidException;

import java.util.UUID;

/**
 * The device's UDID, derived once from its build properties by init(), so it is the same for
 * every app and every install on the device.
 */
public final class UdidProvider {
    private static volatile String udid;

    public static synchronized void init() {
        if (udid == null) {
            String source = Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.DEVICE
                    + Build.BOARD + Build.PRODUCT + Build.FINGERPRINT;
            udid = UUID.nameUUIDFromBytes(source.getBytes()).toString();
        }
    }

    public static String getUdid() throws UdidException {
        String result = udid;
        if (result == null) {
            throw new UdidException("UDID is not initialized");
        }
        return result;
    }
}
