package com.elravo.fzmobile.common;

import android.content.Intent;

/** A view that others observe and that takes its activity's results. */
public interface ObservableView {
	void addObserver(Object observer);

	void removeObserver(Object observer);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
