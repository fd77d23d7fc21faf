/*
 * Gives native code access to the app's assets, the paths of its expansion files on external
 * storage, and a named SharedPreferences store. registerClass must run first, because every method
 * except getExternalPath uses the stored activity or asset manager.
 */
package com.elravo.flowerhouseandroid.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;

public class Files {
	
	static Activity mainActivity_ = null;
	static final String PREF_NAME = "SHARED_SETTINGS";
	static AssetManager assetMgr_;
	
	public static AssetManager getAssetManager() {
		return assetMgr_;
	}
	
	public static String getExternalPath() {
		File sdcard = Environment.getExternalStorageDirectory();
		return sdcard.getPath() + "/";
	}
	
	/**
	 * Builds <storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For example,
	 * versionCode 7 and package p give .../obb/p/main.7.p.obb. Returns "" if the package lookup
	 * throws.
	 */
	public static String getMainFile() {
		String path = "";
		
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			PackageInfo pInfo = mainActivity_.getPackageManager().getPackageInfo(mainActivity_.getPackageName(), 0);
			int main_version = pInfo.versionCode;
			path = sdcard.toString() + "/Android/obb/" + mainActivity_.getPackageName() + "/"
	        								+ "main." + main_version + "." + mainActivity_.getPackageName() + ".obb";
		} catch (Exception e) { }
		
		return path;
	}

	/**
	 * Same layout as getMainFile with the patch prefix, using the same versionCode.
	 */
	public static String getPathFile() {
		String path = "";
		
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			PackageInfo pInfo = mainActivity_.getPackageManager().getPackageInfo(mainActivity_.getPackageName(), 0);
			int patch_version = pInfo.versionCode;
			path = sdcard.toString() + "/Android/obb/" + mainActivity_.getPackageName() + "/"
    											+ "patch." + patch_version + "." + mainActivity_.getPackageName() + ".obb";
		} catch (Exception e) { }
		
		return path;
	}
	
	/**
	 * A missing key returns "".
	 */
	public static String getSharedSetting(String key) {
		SharedPreferences preferences = mainActivity_.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	public static void registerClass(Activity activity) {
		Files.mainActivity_ = activity;
		assetMgr_ = mainActivity_.getResources().getAssets();
	}
	
	public static void setSharedSetting(String key, String value) {
		SharedPreferences.Editor editor = mainActivity_.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, unlike the background apply used by Facebook.saveToken.
		editor.commit();
	}
}
