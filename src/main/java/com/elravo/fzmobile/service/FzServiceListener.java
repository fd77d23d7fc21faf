package com.elravo.fzmobile.service;

/** The service's side of its listeners. */
public final class FzServiceListener {

	/** Told on the main thread each time the service has logged the game in. */
	public interface ServiceCallback {
		void onLogin(String host);
	}
}
