package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.Constants;

/**
 * Opens a portal page behind the loading overlay; before the service is bound, the location
 * waits for it.
 */
class LoadLocationTask implements Runnable {
	private final FzView view;
	private final Constants.Location location;
	private final String defaultArea;

	LoadLocationTask(FzView view, Constants.Location location, String defaultArea) {
		this.view = view;
		this.location = location;
		this.defaultArea = defaultArea;
	}

	@Override
	public void run() {
		if (view.getFzService() == null) {
			view.pendingLocation = location;
			return;
		}
		view.location = location;
		view.getControllerLoading().applyLoadingSettings(location);
		view.getControllerMain().showFunzai(location, defaultArea);
	}
}
