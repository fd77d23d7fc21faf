package com.elravo.fzmobile.fzview;

import android.view.View;

/** Shows a notification by script in the notification view. */
class NotificationScriptTask implements Runnable {
	private final QueueWorker worker;
	private final Object script;

	NotificationScriptTask(QueueWorker worker, Object script) {
		this.worker = worker;
		this.script = script;
	}

	@Override
	public void run() {
		worker.owner.getWebView().addJavascriptInterface(worker.owner, FzView.JAVASCRIPT_OBJECT_NAME);
		worker.owner.getWebView().runJavascript((String) script);
		worker.owner.getWebView().setVisibility(View.VISIBLE);
	}
}
