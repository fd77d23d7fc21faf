package com.elravo.flowerhouseandroid.platform;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.eltenix.cheat.device.DeviceId;

/**
 * The game's and the device's identity, sent with crash reports. getGameInfo is null until
 * registerClass has run.
 */
public class Platform {
	static GameInfo gameInfo_ = null;

	public static class GameInfo {
		public String androidID;
		public String version;
		public String packageName;
		public String openUDID;
		public String model;
	}

	public static void registerClass(Activity a)
	{
		GameInfo gi = new GameInfo();
		gi.androidID = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			gi.version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		} catch (Exception e) {
			gi.version = "";
		}
		gi.packageName = a.getPackageName();
		// The id that ElteNix keeps for the device and shares across apps.
		gi.openUDID = DeviceId.getUdid(a);
		gi.model = Build.MODEL;
		gameInfo_ = gi;
	}

	public static GameInfo getGameInfo()
	{
		return gameInfo_;
	}
}
