/*
 * Reloads the main controller's web view when run, whatever page it holds.
 */
package com.elravo.fzmobile.fzview;

class ReloadRunnable implements Runnable {
	private final MainFzViewController owner;

	ReloadRunnable(MainFzViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().reload();
	}
}
