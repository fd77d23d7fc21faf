package com.elravo.fzmobile.fzview;

/** Loads the hidden page again after the controller's poll delay. */
class HiddenReloadThread extends Thread {
	private final HiddenFzViewController owner;

	HiddenReloadThread(HiddenFzViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(owner.pollDelay);
		} catch (InterruptedException e) {
			return;
		}
		owner.getFzView().postOnUiThread(new Runnable() {
			@Override
			public void run() {
				owner.loadHiddenPage();
			}
		});
	}
}
