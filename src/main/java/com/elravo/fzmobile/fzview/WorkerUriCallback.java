package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.webview.UriCallback;

import java.net.URI;

/** A notification page that fails is skipped; one that loads waits until it is dismissed. */
class WorkerUriCallback implements UriCallback {
	private final QueueWorker worker;

	WorkerUriCallback(QueueWorker worker) {
		this.worker = worker;
	}

	@Override
	public void onUriLoaded(URI uri, boolean success) {
		if (!success) {
			worker.owner.wakeWorker();
		}
	}
}
