package com.elravo.fzmobile;

/** The portal view's own texts. */
public class ChooserStrings {
    public static final int ERROR_AUTHORIZE = 1;
    public static final int ERROR_CONNECTION = 2;
    public static final int RETRY = 3;
    public static final int SHARE = 5;

    public static String getString(int id) {
        switch (id) {
            case ERROR_AUTHORIZE:
                return "Please sign in again.";
            case ERROR_CONNECTION:
                return "The portal can't be reached right now.";
            case RETRY:
                return "Retry";
            case SHARE:
                return "Share image";
            default:
                return "";
        }
    }

    /**
     * Page 1 for an authorization error, 2 for any other; both offer a retry, and back (the main
     * view's HistoryBack) closes the portal.
     */
    public static String getErrorPage(int page) {
        return "<html><head><script>function HistoryBack(){FzClient.closeFunzay();}</script></head>"
                + "<body style=\"background:#222;color:#fff;text-align:center\"><p>" + getString(page)
                + "</p><button onclick=\"FzClient.retry()\">" + getString(RETRY) + "</button></body></html>";
    }
}
