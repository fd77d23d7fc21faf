package com.elravo.fzmobile.fzview;

class EventScriptTask implements Runnable {
	private final EventViewController owner;
	private final String script;

	EventScriptTask(EventViewController owner, String script) {
		this.owner = owner;
		this.script = script;
	}

	@Override
	public void run() {
		owner.getWebView().runJavascript(script);
	}
}
