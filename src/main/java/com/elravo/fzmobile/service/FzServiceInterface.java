package com.elravo.fzmobile.service;

import android.os.RemoteException;

/** FzService's binder, as its clients call it. */
public interface FzServiceInterface {
	void addListener(FzServiceListener.ServiceCallback listener) throws RemoteException;

	void onPause() throws RemoteException;

	void onResume() throws RemoteException;

	boolean isPaused() throws RemoteException;

	boolean isLoggedIn() throws RemoteException;

	/** The portal's host URI. */
	String getHost() throws RemoteException;
}
