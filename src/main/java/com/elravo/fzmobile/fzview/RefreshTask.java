/*
 * Reloads whatever page the request queue controller's web view holds, when run.
 */
package com.elravo.fzmobile.fzview;

class RefreshTask implements Runnable {
	private final RequestQueueController owner;

	RefreshTask(RequestQueueController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebView().reload();
	}
}
