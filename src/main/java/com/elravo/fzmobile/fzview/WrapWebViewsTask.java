/*
 * Puts the delegating view into the parent at the saved index, gives it focus if the old view had
 * it, then relays out.
 */
package com.elravo.fzmobile.fzview;

import android.view.ViewGroup;

/** Puts the delegating view where its web view stood. */
class WrapWebViewsTask implements Runnable {
	private final FzView view;
	private final ViewGroup parent;
	private final DelegatingView delegate;
	private final int index;
	private final boolean hadFocus;

	WrapWebViewsTask(FzView view, ViewGroup parent, DelegatingView delegate, int index, boolean hadFocus) {
		this.view = view;
		this.parent = parent;
		this.delegate = delegate;
		this.index = index;
		this.hadFocus = hadFocus;
	}

	@Override
	public void run() {
		parent.addView(delegate, index);
		if (hadFocus) {
			delegate.requestFocus();
		}
		// The child tree changed, so the FzView needs a fresh layout pass.
		view.requestLayout();
	}
}
