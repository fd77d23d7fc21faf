package com.elravo.fzmobile.facebook;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;

/** Facebook for the portal's pages. */
public interface FacebookProvider {
	/** Signs in; args[0] names the page function that gets the access token. */
	void connect(Activity activity, JSONArray args, TokenReceiver receiver);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	/** Runs the page's script with the token. */
	interface TokenReceiver {
		void executeScript(String script);
	}
}
