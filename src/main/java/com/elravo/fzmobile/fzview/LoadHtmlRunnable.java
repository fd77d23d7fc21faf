package com.elravo.fzmobile.fzview;

import android.view.View;

/** Shows the loading overlay, with the new page when html is not null. */
class LoadHtmlRunnable implements Runnable {
	private final LoadingFzViewController owner;
	private final String html;

	LoadHtmlRunnable(LoadingFzViewController owner, String html) {
		this.owner = owner;
		this.html = html;
	}

	@Override
	public void run() {
		if (html != null) {
			owner.getWebView().loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
		}
		owner.getWrapper().setVisibility(View.VISIBLE);
		owner.getFzView().getProgressLoading().setVisibility(View.VISIBLE);
	}
}
