package com.elravo.fzmobile.fzview;

/** The user cancelled: the main page stops loading; it is cleared when it is next heard of. */
class CancelRunnable implements Runnable {
	private final MainFzViewController owner;

	CancelRunnable(MainFzViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().stopLoading();
	}
}
