/*
 * Binds the queue controller into the notification view's JavaScript, then loads the page, whose
 * outcome reaches the callback.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.webview.UriCallback;

import java.net.URI;

/** Loads a notification page in the notification view. */
class UriLoadTask implements Runnable {
	private final RequestQueueController owner;
	private final URI uri;
	private final UriCallback callback;

	UriLoadTask(RequestQueueController owner, URI uri, UriCallback callback) {
		this.owner = owner;
		this.uri = uri;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Registered before the load starts, so the new page's scripts find the controller under
		// this name.
		owner.getWebView().addJavascriptInterface(owner, FzView.JAVASCRIPT_OBJECT_NAME);
		owner.getWebView().loadUri(uri, callback);
	}
}
