/*
 * Loads pages with JavaScript on and passes its client's events to the one listener. loadUri with
 * a callback keeps a single pending URI and callback, which the next page finish or main-frame
 * error answers once. While a DelegateView wrapper is set, each invalidate goes to the wrapper
 * instead of this view, and visibility changes are passed on to it after they take effect here.
 */
package com.elravo.fzmobile.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravo.fzmobile.Constants;

import java.net.URI;

/**
 * A web view with JavaScript on that reports its pages to one StateListener. Wrapped by a
 * DelegateView, it hands its invalidation and visibility to the wrapper.
 */
public class FzWebView extends WebView {
	private StateListener listener;
	private DelegateView wrapper;
	/**
	 * Only the latest loadUri(uri, callback) is kept; a second call before the first load ends
	 * replaces it, so the first callback is never told.
	 */
	private URI pendingUri;
	private UriCallback pendingCallback;

	public FzWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new Client());
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	public void setWrapper(DelegateView wrapper) {
		this.wrapper = wrapper;
	}

	public void runJavascript(String script) {
		evaluateJavascript(script, null);
	}

	public void loadUri(URI uri) {
		loadUrl(uri.toString());
	}

	public void loadUri(URI uri, UriCallback callback) {
		pendingUri = uri;
		pendingCallback = callback;
		loadUri(uri);
	}

	private void loaded(boolean success) {
		// Cleared before the call, so a callback that starts another load sets a fresh pending
		// callback that this call leaves in place.
		UriCallback callback = pendingCallback;
		pendingCallback = null;
		if (callback != null) {
			callback.onUriLoaded(pendingUri, success);
		}
	}

	/** WebViewClient's error codes as Constants.ERROR_CODE_*. */
	private static int errorCode(int clientError) {
		switch (clientError) {
			case WebViewClient.ERROR_TIMEOUT:
			case WebViewClient.ERROR_CONNECT:
				return Constants.ERROR_CODE_CONNECT_TIMEOUT;
			case WebViewClient.ERROR_AUTHENTICATION:
				return Constants.ERROR_CODE_AUTHORIZE;
			case WebViewClient.ERROR_HOST_LOOKUP:
				return Constants.ERROR_CODE_HOST_NOT_FOUND;
			case WebViewClient.ERROR_IO:
				return Constants.ERROR_CODE_IO;
			default:
				// Any other client error, such as ERROR_BAD_URL, is reported as the network being
				// unavailable.
				return Constants.ERROR_CODE_NETWORK_UNAVAILABLE;
		}
	}

	private class Client extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null)
				listener.onPageStarted(FzWebView.this, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null)
				listener.onPageFinished(FzWebView.this, url);
			// Answers the pending callback with success; if an error already answered it, the
			// callback was cleared and this does nothing.
			loaded(true);
		}

		@Override
		public void onReceivedError(WebView view, int code, String description, String failingUrl) {
			if (listener != null)
				listener.onReceivedError(FzWebView.this, failingUrl, errorCode(code));
			loaded(false);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
			// Only main-frame HTTP errors count; a failing image or script leaves the page's load
			// and its callback alone.
			if (request.isForMainFrame()) {
				if (listener != null)
					listener.onReceivedError(FzWebView.this, request.getUrl().toString(), response.getStatusCode());
				loaded(false);
			}
		}
	}

	@Override
	public void invalidate() {
		// With a wrapper, this view's own area is not invalidated; the wrapper decides what is
		// redrawn.
		if (wrapper != null)
			wrapper.invalidateWrapper();
		else
			super.invalidate();
	}

	@Override
	public void invalidate(int left, int top, int right, int bottom) {
		if (wrapper != null)
			wrapper.invalidateWrapper(left, top, right, bottom);
		else
			super.invalidate(left, top, right, bottom);
	}

	@Override
	public void invalidate(Rect area) {
		if (wrapper != null)
			wrapper.invalidateWrapper(area);
		else
			super.invalidate(area);
	}

	@Override
	public void setVisibility(int visibility) {
		// Applied here first, so the wrapper is told only after the web view has changed.
		super.setVisibility(visibility);
		if (wrapper != null)
			wrapper.setWrapperVisibility(visibility);
	}
}
