package com.eltenix.core.data.consts;

public final class NetworkConsts {
    /**
     * The analytics server, without a trailing slash. The system property "eltenix.server"
     * points it elsewhere; not a compile-time constant, so callers read the setting.
     */
    public static String MAIN_SERVER = System.getProperty("eltenix.server", "https://api.eltenix.example");
}
