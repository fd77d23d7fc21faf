/*
 * Starts FzService from saved service settings. It loads the stored Settings object and copies its
 * values into a new Settings that carries this task's appId. It then closes the current view
 * through the owner, sends it a Back key press, and passes the settings to the service in the
 * intent. Any failure to load the settings is logged and stops the task before anything is closed.
 */
package com.elravo.fzmobile.fzview;

import android.content.Intent;
import android.view.KeyEvent;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.util.PreferenceStore;
import com.elravo.fzmobile.service.FzService;

import java.io.FileNotFoundException;
import java.util.logging.Level;

class ServiceStarter implements Runnable {
	final FzClientController owner;
	
	private final String appId;

	ServiceStarter(FzClientController owner, String appId) {
		this.owner = owner;
		this.appId = appId;
	}

	@Override
	public void run() {
		Settings loadedSettings = null;
		try {
			loadedSettings = (Settings) PreferenceStore.loadObject(owner.getContext(), "ServiceSettings");
		} catch (FileNotFoundException e) {
			owner.logger.log(Level.SEVERE, "Could not find service setting when the file should exist", e);
			return;
		} catch (Exception e) {
			owner.logger.log(Level.SEVERE, "Unexpected exception while loading service settings", e);
			return;
		}
		
		// loadObject may return null without throwing; that case also stops before anything is
		// closed.
		if (null == loadedSettings) {
			owner.logger.log(Level.SEVERE, "Couldn't find local copy of service settings");
			return;
		}
		
		// Only appId changes; the key, secret, game version, player level and GCM flag come from
		// the stored provider.
		Settings s = new Settings(loadedSettings.getGameValuesProvider().getConsumerKey(), loadedSettings.getGameValuesProvider().getConsumerSecret(),
				appId, loadedSettings.getGameValuesProvider().getGameVersion(), loadedSettings.getGameValuesProvider().getPlayerLevel(),
				loadedSettings.getGameValuesProvider().isGcmEnabled());
		final Intent intent = new Intent(owner.getContext(), FzService.class);
		owner.closeFunzay();
		owner.getFzView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		intent.putExtra(Constants.KEY_SETTINGS, s);
		owner.getContext().startService(intent);
	}
}
