package com.elravo.fzmobile.webview;

import android.content.Context;
import android.graphics.Color;

/** The in-game notification strip: a see-through FzWebView over the game. */
public class FzNotificationWebView extends FzWebView {
	public FzNotificationWebView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}
}
