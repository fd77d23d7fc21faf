package com.elravo.fzmobile.webview;

import android.graphics.Bitmap;

/** What an FzWebView tells its controller about its pages. */
public interface StateListener {
	void onPageStarted(FzWebView view, String url, Bitmap favicon);

	void onPageFinished(FzWebView view, String url);

	/** errorCode is one of Constants.ERROR_CODE_* or an HTTP status. */
	void onReceivedError(FzWebView view, String url, int errorCode);

	boolean onBackPressed();
}
