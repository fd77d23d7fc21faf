package com.elravo.fzmobile.gcm;

import android.content.Context;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.util.PreferenceStore;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The portal's push registration and its state. */
public final class PushRegistrar {
	private static final String REGISTERED_ON_SERVER = "registered_on_server";

	/**
	 * Registers with GCM under the portal's sender id, on its own thread since the call blocks,
	 * and keeps the registration id as the push token that FzView hands on when it connects.
	 */
	public static void register(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String token = GoogleCloudMessaging.getInstance(context).register(Constants.FUNZAY_SENDER_ID);
					PreferenceStore.putString(context, Constants.PUSH_TOKEN, token);
				} catch (IOException e) {
					Logger.getLogger("PushRegistrar").log(Level.WARNING, "GCM registration failed", e);
				}
			}
		}).start();
	}

	/** Kept when the hidden page reports whether the portal took the push token. */
	public static void setRegisteredOnServer(Context context, boolean registered) {
		PreferenceStore.putString(context, REGISTERED_ON_SERVER, String.valueOf(registered));
	}
}
