package com.elravo.fzmobile.fzview;

import android.view.View;

/** The page is ready: the main view shows, and the notifications wait meanwhile. */
class ShowMainViewRunnable implements Runnable {
	private final MainFzViewController owner;

	ShowMainViewRunnable(MainFzViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().setVisibility(View.VISIBLE);
		owner.getWebView().requestFocus();
		owner.getFzView().getControllerNotification().setPaused(true);
	}
}
