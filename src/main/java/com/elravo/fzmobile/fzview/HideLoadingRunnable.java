package com.elravo.fzmobile.fzview;

import android.view.View;

class HideLoadingRunnable implements Runnable {
	private final LoadingFzViewController owner;

	HideLoadingRunnable(LoadingFzViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWrapper().setVisibility(View.INVISIBLE);
	}
}
