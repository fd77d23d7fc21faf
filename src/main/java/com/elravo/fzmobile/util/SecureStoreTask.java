/*
 * Polls DeviceInfo for the UDID up to ten times, half a second apart. Once the UDID appears, it
 * writes the id and value through Signer.
 */
package com.elravo.fzmobile.util;

import android.content.Context;

import com.elravo.fzmobile.fzsecurity.Signer;

import java.util.logging.Logger;

/**
 * Waits for the UDID, then writes the value through Signer. Gives up after a few tries.
 */
public class SecureStoreTask implements Runnable {
    private final static Logger logger = Logger.getLogger("SecureStoreTask");

    private static final int ATTEMPTS = 10;
    private static final long RETRY_DELAY_MS = 500;

    private final String id;
    private final String value;
    private final Context context;

    public SecureStoreTask(String id, String value, Context context) {
        this.id = id;
        this.value = value;
        this.context = context;
    }

    @Override
    public void run() {
        for (int i = 0; i < ATTEMPTS; i++) {
            String udid = DeviceInfo.getUdid();
            if (udid != null) {
                new Signer().write(udid, id, value, context);
                // Returns right after the first write, so the value is stored once at most.
                return;
            }
            // With no UDID the task blocks its thread for up to 10 × 500 ms, about 5 s, before it
            // logs and gives up.
            DeviceInfo.sleep(RETRY_DELAY_MS);
        }
        logger.warning("No UDID, " + id + " is not stored");
    }
}
