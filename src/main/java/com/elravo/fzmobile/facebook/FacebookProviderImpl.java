package com.elravo.fzmobile.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONArray;
import org.json.JSONObject;

/** Through the Facebook SDK's active session; nothing touches the SDK before connect. */
public class FacebookProviderImpl implements FacebookProvider {

	@Override
	public void connect(Activity activity, final JSONArray args, final TokenReceiver receiver) {
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					receiver.executeScript(";" + args.optString(0) + "(" + JSONObject.quote(session.getAccessToken()) + ");");
				}
			}
		});
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
