package com.elravo.flowerhouseandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import co.elrolin.gamecenter.GameCenter;

import com.elravo.flowerhouseandroid.platform.Billing;
import com.elravo.flowerhouseandroid.platform.Facebook;
import com.elravo.flowerhouseandroid.platform.Files;
import com.elravo.flowerhouseandroid.platform.GiCentre;
import com.elravo.flowerhouseandroid.platform.Network;
import com.elravo.flowerhouseandroid.platform.NetworkStateReceiver;
import com.elravo.flowerhouseandroid.platform.Notifications;
import com.elravo.flowerhouseandroid.platform.Platform;
import com.elravo.flowerhouseandroid.utils.MarketingSDKIntegrations;
import com.elravo.flowerhouseandroid.utils.Utils;

/**
 * The game's activity: loads the native engine and registers the platform bridges that the
 * engine calls.
 */
public class Game extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("flowerhouse");
		NetworkStateReceiver.lib_loaded = true;

		Files.registerClass(this);
		Network.registerClass(this);
		Utils.registerClass(this);
		Notifications.registerClass(this);
		Platform.registerClass(this);
		Billing.registerClass(this);
		Facebook.registerClass(this, savedInstanceState);
		GameCenter.registerClass(this);
		MarketingSDKIntegrations.registerClass(this);
		GiCentre.registerClass(this);

		Facebook.openSession(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameCenter.onStart();
		MarketingSDKIntegrations.onStart();
	}

	@Override
	protected void onStop() {
		GameCenter.onStop();
		MarketingSDKIntegrations.onStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameCenter.onResume();
		Facebook.onResume();
		MarketingSDKIntegrations.onResume();
		GiCentre.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameCenter.onPause();
		Facebook.onPause();
		MarketingSDKIntegrations.onPause();
		GiCentre.onPause();
	}

	@Override
	protected void onDestroy() {
		Facebook.onDestroy();
		MarketingSDKIntegrations.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A push tapped while the game runs comes here; its id is read from the new intent.
		setIntent(intent);
		MarketingSDKIntegrations.onNewIntent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Facebook.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Facebook.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameCenter.onActivityResult(requestCode, resultCode, data);
		Billing.onActivityResult(requestCode, resultCode, data);
		Facebook.onActivityResult(this, requestCode, resultCode, data);
		GiCentre.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return GiCentre.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!MarketingSDKIntegrations.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
