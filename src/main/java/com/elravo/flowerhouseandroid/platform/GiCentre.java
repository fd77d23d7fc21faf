package com.elravo.flowerhouseandroid.platform;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.FzController;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.service.FzService;

/**
 * The game's hold on the portal view: an FzView over the game's content, which also fetches the
 * portal's script resources for the engine.
 */
public class GiCentre {
	static FzView sView = null;

	public static void registerClass(Activity activity)
	{
		sView = new FzView(activity);
		activity.addContentView(sView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		sView.setShareable(true);
		// FzService logs the game in to the portal with these and keeps them for the portal's
		// switch to another app. Platform is registered first.
		Platform.GameInfo game = Platform.getGameInfo();
		activity.startService(new Intent(activity, FzService.class).putExtra(Constants.KEY_SETTINGS,
				new Settings("YOUR_FUNZAY_CONSUMER_KEY", "YOUR_FUNZAY_CONSUMER_SECRET", game.packageName,
						game.version, 0, !Constants.FUNZAY_SENDER_ID.isEmpty())));
	}

	public static FzController getController()
	{
		return sView == null ? null : sView.getController();
	}

	public static void onPause()
	{
		sView.onPause();
	}

	public static void onResume()
	{
		sView.onResume();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		sView.onActivityResult(requestCode, resultCode, data);
	}

	/** True when the portal view used the key. */
	public static boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return sView.onKeyDown(keyCode, event);
	}
}
