package com.elravo.fzmobile.fzview;

import android.view.View;

/** Reloads the hidden page, and the main page while it shows. */
class ReloadTask implements Runnable {
	private final FzView view;

	ReloadTask(FzView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.getControllerHidden().loadHiddenPage();
		if (view.getWebViewMain().getVisibility() == View.VISIBLE) {
			view.getWebViewMain().reload();
		}
	}
}
