package com.elravo.fzmobile.gcm;

import android.content.Context;

import com.elravo.fzmobile.util.PreferenceStore;

/** The portal's push registration state. */
public final class PushRegistrar {
	private static final String REGISTERED_ON_SERVER = "registered_on_server";

	/** Kept when the hidden page reports whether the portal took the push token. */
	public static void setRegisteredOnServer(Context context, boolean registered) {
		PreferenceStore.putString(context, REGISTERED_ON_SERVER, String.valueOf(registered));
	}
}
