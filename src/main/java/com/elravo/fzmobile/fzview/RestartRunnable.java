package com.elravo.fzmobile.fzview;

/** After the service restarts, the page last asked for opens again. */
class RestartRunnable implements Runnable {
	private final MainFzViewController owner;

	RestartRunnable(MainFzViewController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.resetState();
		if (owner.getFzView().location != null) {
			owner.showFunzai(owner.getFzView().location, null);
		}
	}
}
