/*
 * Base for controllers tied to one FzView and to one web view chosen by the subclass. It holds the
 * view and pauses or resumes the web view only on Honeycomb and later.
 */
package com.elravo.fzmobile.fzview;

import android.annotation.TargetApi;
import android.os.Build;

import com.elravo.fzmobile.webview.FzWebView;

public abstract class ViewController {
    private final FzView view;

    public ViewController(FzView view) {
        // Failing at construction means getFzView cannot return null.
        if(view == null) {
            throw new NullPointerException("fzView must not be null");
        }
        this.view = view;
    }

    /**
     * Get the WebView that this controller manages.
     */
    protected abstract FzWebView getWebView();

    protected FzView getFzView() {
        return view;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void pauseDelegate() {
        // Below Honeycomb, pause and resume do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWebView().onPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void resumeDelegate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWebView().onResume();
        }
    }
}
