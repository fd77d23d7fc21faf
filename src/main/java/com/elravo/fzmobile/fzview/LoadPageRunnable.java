package com.elravo.fzmobile.fzview;

class LoadPageRunnable implements Runnable {
	private final MainFzViewController owner;
	private final String url;

	LoadPageRunnable(MainFzViewController owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		owner.getWebView().loadUrl(url);
	}
}
