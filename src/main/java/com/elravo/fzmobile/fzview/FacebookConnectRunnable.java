package com.elravo.fzmobile.fzview;

import android.app.Activity;

import org.json.JSONArray;

class FacebookConnectRunnable implements Runnable {
	private final MainFzViewController owner;
	private final JSONArray args;

	FacebookConnectRunnable(MainFzViewController owner, JSONArray args) {
		this.owner = owner;
		this.args = args;
	}

	@Override
	public void run() {
		owner.facebook.connect((Activity) owner.getContext(), args, owner::executeScript);
	}
}
