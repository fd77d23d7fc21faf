package com.elravo.fzmobile.webview;

import java.net.URI;

/** Told once when a page that FzWebView.loadUri started has loaded or failed. */
public interface UriCallback {
	void onUriLoaded(URI uri, boolean success);
}
