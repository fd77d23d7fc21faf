/*
 * Keeps the session settings across starts. Settings from an intent replace the saved copy and may
 * start push registration. A start without them falls back to memory, then to the saved copy.
 * Whenever settings are then known, each binder listener gets onLogin with the host, so one
 * listener can be told on several starts.
 */
package com.elravo.fzmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.gcm.PushRegistrar;
import com.elravo.fzmobile.util.PreferenceStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the portal session: the settings the game started it with (saved as "ServiceSettings",
 * reused when it is started without them), the portal host, the login and pause states and the
 * listeners told of each login. FzView binds it.
 */
public class FzService extends Service {
	private static final String SETTINGS_OBJECT = "ServiceSettings";
	private final Logger logger = Logger.getLogger("FzService");
	private final List<FzServiceListener.ServiceCallback> listeners = new CopyOnWriteArrayList<FzServiceListener.ServiceCallback>();
	private final IBinder binder = new LocalBinder();
	/**
	 * Volatile so that a value written by onStartCommand is seen by binder calls on any thread.
	 */
	private volatile Settings settings;
	private volatile boolean paused;

	/** The portal host: the system property "fzmobile.host", else production. */
	static String host() {
		return System.getProperty("fzmobile.host", String.valueOf(Constants.HOST_URI_PRODUCTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service; that counts as a
		// start without settings.
		Settings started = intent == null ? null : (Settings) intent.getSerializableExtra(Constants.KEY_SETTINGS);
		if (started != null) {
			settings = started;
			PreferenceStore.saveObject(this, SETTINGS_OBJECT, started);
			if (started.getGameValuesProvider().isGcmEnabled()) {
				PushRegistrar.register(this);
			}
		} else if (settings == null) {
			try {
				settings = (Settings) PreferenceStore.loadObject(this, SETTINGS_OBJECT);
			} catch (Exception e) {
				// A failed load leaves settings null: no listener is told, and isLoggedIn reports
				// false.
				logger.log(Level.WARNING, "No saved service settings", e);
			}
		}
		if (settings != null) {
			for (FzServiceListener.ServiceCallback listener : listeners) {
				listener.onLogin(host());
			}
		}
		// Sticky: once the system kills the service it restarts it, with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private class LocalBinder extends Binder implements FzServiceInterface {
		@Override
		public void addListener(FzServiceListener.ServiceCallback listener) {
			listeners.add(listener);
		}

		@Override
		public void onPause() {
			paused = true;
		}

		@Override
		public void onResume() {
			paused = false;
		}

		@Override
		public boolean isPaused() {
			return paused;
		}

		@Override
		public boolean isLoggedIn() {
			return settings != null;
		}

		@Override
		public String getHost() {
			return host();
		}
	}
}
