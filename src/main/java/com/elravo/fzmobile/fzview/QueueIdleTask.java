package com.elravo.fzmobile.fzview;

import android.view.View;

/** Nothing more to show: the notification view hides. */
class QueueIdleTask implements Runnable {
	private final RequestQueueController owner;

	QueueIdleTask(RequestQueueController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().setVisibility(View.INVISIBLE);
	}
}
