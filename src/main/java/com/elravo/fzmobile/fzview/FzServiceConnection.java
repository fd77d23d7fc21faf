package com.elravo.fzmobile.fzview;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.service.FzServiceInterface;

/**
 * FzService is bound: the view listens to it, hands on a pending push token, loads the hidden
 * page from the service's host, lets notifications run and opens a page asked for before.
 */
class FzServiceConnection implements ServiceConnection {
	private final FzView view;

	FzServiceConnection(FzView view) {
		this.view = view;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (!(binder instanceof FzServiceInterface)) {
			view.logger.warning("FzService gave no binder");
			return;
		}
		view.fzService = (FzServiceInterface) binder;
		view.registerServiceListener();
		view.sendPendingPushToken();
		view.getControllerHidden().loadHiddenPage();
		view.getControllerNotification().setPaused(false);
		Constants.Location pending = view.pendingLocation;
		if (pending != null) {
			view.pendingLocation = null;
			view.load(pending);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		view.fzService = null;
	}
}
