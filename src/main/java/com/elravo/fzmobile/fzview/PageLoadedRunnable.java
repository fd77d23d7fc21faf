package com.elravo.fzmobile.fzview;

import android.view.View;

/** The overlay's page is in: the spinner goes. */
class PageLoadedRunnable implements Runnable {
	private final LoadingFzViewController owner;

	PageLoadedRunnable(LoadingFzViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getFzView().getProgressLoading().setVisibility(View.INVISIBLE);
	}
}
