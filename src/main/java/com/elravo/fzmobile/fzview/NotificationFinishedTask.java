package com.elravo.fzmobile.fzview;

import android.view.View;

/** A notification page has loaded: it shows. */
class NotificationFinishedTask implements Runnable {
	private final RequestQueueController owner;

	NotificationFinishedTask(RequestQueueController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().setVisibility(View.VISIBLE);
	}
}
