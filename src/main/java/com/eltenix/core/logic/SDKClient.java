package com.eltenix.core.logic;

import android.content.Context;

/**
 * The SDK's state: set by ElteNix.init (or by the first metric sent before it) and kept for the
 * process.
 */
public final class SDKClient {
    private static final SDKClient instance = new SDKClient();

    private Context context;
    private String applicationKey;
    private String secretKey;
    private String userUdid;
    private long startTime;

    private SDKClient() {
    }

    public static SDKClient getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setKeys(String applicationKey, String secretKey) {
        this.applicationKey = applicationKey;
        this.secretKey = secretKey;
    }

    public String getUserUdid() {
        return userUdid;
    }

    public void setUserUdid(String userUdid) {
        this.userUdid = userUdid;
    }

    /** The server's settings: none are fetched, so callers keep their defaults. */
    public NetworkStorage getNetworkStorage() {
        return null;
    }

    /** The current session's start in unix seconds, 0 before the first session. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
