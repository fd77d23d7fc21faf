package com.elravo.fzmobile.fzview;

import android.view.View;

/** Hides the event view, then runs the next waiting script. */
class CloseEventTask implements Runnable {
	private final EventViewController owner;

	CloseEventTask(EventViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().setVisibility(View.INVISIBLE);
		owner.drainPending();
	}
}
