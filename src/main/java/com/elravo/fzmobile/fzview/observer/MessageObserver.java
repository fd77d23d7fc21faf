package com.elravo.fzmobile.fzview.observer;

/** Gets the pages' messages; type is the class name of the controller whose page sent it. */
public interface MessageObserver {
	void onMessage(String type, String message);
}
