package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.service.FzServiceListener;

import java.net.URI;

/** On each login the portal's welcome notification is queued and the pages reload. */
class FzServiceListenerImpl implements FzServiceListener.ServiceCallback {
	private final FzView view;

	FzServiceListenerImpl(FzView view) {
		this.view = view;
	}

	@Override
	public void onLogin(String host) {
		view.getControllerNotification().enqueueUri(URI.create(host).resolve(RequestQueueController.WELCOME_PATH));
		view.reload();
	}
}
