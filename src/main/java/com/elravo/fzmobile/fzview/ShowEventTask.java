/*
 * Makes the event controller's web view visible when run; it never hides it.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class ShowEventTask implements Runnable {
	private final EventViewController owner;

	ShowEventTask(EventViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().setVisibility(View.VISIBLE);
	}
}
