package com.elravo.fzmobile.webview;

import android.graphics.Rect;

/** A view that draws an FzWebView in its place; the web view hands it its invalidation and visibility. */
public interface DelegateView {
	void invalidateWrapper();

	void invalidateWrapper(int left, int top, int right, int bottom);

	void invalidateWrapper(Rect area);

	void setWrapperVisibility(int visibility);
}
