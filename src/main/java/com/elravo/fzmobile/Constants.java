/*
 * Holds shared constants: keys, the three server host URIs, numeric error codes, push and app
 * identifiers, architecture widths and a small Location type for site paths. The URI constants are
 * built through parseUri while the class initializes, so a malformed literal leaves that constant
 * null instead of stopping the class from loading. Location compares by path alone, so instances
 * built elsewhere match the predefined pages.
 */
package com.elravo.fzmobile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Constants {
    public static final String EVENTS_NUMBER = "events_number";
    public static final String NEWS_NUMBER = "news_number";
    public static final String EVENTS_PATH = "/events/push/";

    /**
     * The production host uses https, while the release-candidate and test hosts below use plain
     * http.
     */
    public static final URI HOST_URI_PRODUCTION = parseUri("https://mobile.example");

    public static final URI HOST_URI_RC = parseUri("http://rcmobile.example");

    public static final URI HOST_URI_TEST = parseUri("http://testmobile.example");

    public static final String DEFAULT_DATA_ROOT = "file://android_assets/";
    public static final String HIDDEN_PATH = "/scripts";

    public static final String EMPTY_HTML = "<html><body></body></html>";
    public static final String EMPTY_HTML_URL = "about:blank";

    public static final int VERSION = 21000;

    /**
     * The error codes are distinct integers from 1 to 5, so each one can be told apart by a plain
     * int comparison.
     */
    public static final int ERROR_CODE_CONNECT_TIMEOUT = 1;
    public static final int ERROR_CODE_AUTHORIZE = 2;
    public static final int ERROR_CODE_HOST_NOT_FOUND = 3;
    public static final int ERROR_CODE_IO = 4;
    public static final int ERROR_CODE_NETWORK_UNAVAILABLE = 5;

    public static final String FUNZAY_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String PUSH_TOKEN = "push_token";
    public static final URI GCM_CLICK_CALLBACK_URI= parseUri("https://apipush.example/event/open/");

    /**
     * These are the values DeviceInfo.getArchBits returns; it yields 64 only for a few known
     * 64-bit os.arch names.
     */
    public static final int ARCH_32_BIT = 32;
    public static final int ARCH_64_BIT = 64;

    /**
     * Logs a fixed SEVERE message without the exception and returns null when the syntax is
     * rejected, so callers of the URI constants must allow for null.
     */
    private static URI parseUri(String uri) {
        URI result = null;
        try {
            result = new URI(uri);
        } catch (URISyntaxException e) {
            Logger logger = Logger.getLogger("URI parser");
            logger.log(Level.SEVERE, "Some error on parsing String to URI");
        }
        return result;
    }


    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Wraps a site path; toString returns the bare path, e.g. "/support/faq" for PAGE_SUPPORT_FAQ,
     * and PAGE_EMPTY gives "".
     */
    public static class Location {
        private final String path;

        public Location(String path) {
            this.path = path;
        }

        public static final Location PAGE_SUPPORT_FAQ = new Location("/support/faq");
        public static final Location PAGE_SUPPORT_NEW = new Location("/support/new");
        public static final Location PAGE_SUPPORT_HISTORY = new Location("/support/history");
        public static final Location PAGE_GAMES = new Location("/games");
        public static final Location PAGE_NEWS_FEED = new Location("/newsfeed");
        public static final Location PAGE_PROFILE = new Location("/profile");
        public static final Location PAGE_CLANS = new Location("/clans");
        public static final Location PAGE_NEWS = new Location("/news");
        public static final Location PAGE_EMPTY = new Location("");

        @Override
        public String toString(){
            return this.path;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and the hash below both use only the path, so new Location("/news") equals
            // PAGE_NEWS and serves as the same map key; a Location built with a null path throws
            // NullPointerException from either method.
            return o instanceof Location ?  this.path.equals(((Location) o).path)  : false;
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }

    public static final String GCM_SENDER_ID = "gcm_sender_id";
    public static final String KEY_XLD_COOKIE = "KEY_XLD_COOKIE";
    public static final String KEY_SETTINGS = "KEY_SETTINGS";
}
