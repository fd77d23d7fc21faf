/*
 * Keeps FzObservers and calls onClosed on each in turn.
 */
package com.elravo.fzmobile.fzview.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverRegistry {
	/**
	 * Copy-on-write, so an observer may unregister inside onClosed; the running loop finishes over
	 * the old snapshot.
	 */
	private final List<FzObserver> observers = new CopyOnWriteArrayList<FzObserver>();

	public void addObserver(FzObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(FzObserver observer) {
		observers.remove(observer);
	}

	public void notifyClosed() {
		for (FzObserver observer : observers) {
			observer.onClosed();
		}
	}
}
