package com.elravo.fzmobile.fzview.observer;

/** Told when the portal view closes. */
public interface FzObserver {
	void onClosed();
}
