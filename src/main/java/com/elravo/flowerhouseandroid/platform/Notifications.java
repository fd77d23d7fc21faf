/*
 * Schedules local notifications as AlarmManager alarms that fire NotificationsReceiver at a given
 * time. Each scheduled notification is also saved as a JSON object in the activity's private
 * preferences. cancel reads that record back, rebuilds the same broadcast PendingIntents and
 * cancels their alarms, then clears the record and all shown notifications. registerClass must run
 * before the other methods, and it cancels everything at once.
 */
package com.elravo.flowerhouseandroid.platform;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications {
	static Activity sMainActivity = null;

	static final String NOTIFICATIONS = "notifications";

	public static void registerClass(Activity a)
	{
		sMainActivity = a;
		cancel();
	}

	public static void cancel() {
		NotificationManagerCompat.from(sMainActivity).cancelAll();

		try {
			AlarmManager am = (AlarmManager) sMainActivity.getSystemService(Context.ALARM_SERVICE);
			SharedPreferences prefs = sMainActivity.getPreferences(Context.MODE_PRIVATE);
			// Stored as a JSON array string, and a missing key reads as an empty array. Any parse
			// failure skips the removal below, so the record is kept.
			JSONArray items = new JSONArray(prefs.getString(NOTIFICATIONS, "[]"));
			for(int i = 0; i < items.length(); i++) {
				JSONObject object = items.getJSONObject(i);
				Intent intent = new Intent(sMainActivity, NotificationsReceiver.class);
				String text = object.getString(NotificationsReceiver.TEXT_KEY);
				intent.putExtra(NotificationsReceiver.TITLE_KEY, object.getString(NotificationsReceiver.TITLE_KEY));
				intent.putExtra(NotificationsReceiver.TEXT_KEY, text);
				intent.putExtra(NotificationsReceiver.ID_KEY, object.getInt(NotificationsReceiver.ID_KEY));
				intent.putExtra(NotificationsReceiver.COUNT_KEY, object.getInt(NotificationsReceiver.COUNT_KEY));
				// Request code text.hashCode() and the same target class match the PendingIntent
				// made in notify, which is what lets AlarmManager find the alarm. Extras take no
				// part in that matching.
				PendingIntent pending = PendingIntent.getBroadcast(sMainActivity, text.hashCode(), intent, 0);
				am.cancel(pending);
			}

			SharedPreferences.Editor edit = prefs.edit();
			edit.remove(NOTIFICATIONS);
			edit.apply();
		} catch(Exception e) {
			Log.e("Notifications::notify", e.toString());
		}
	}

	/**
	 * ts is wall-clock milliseconds for AlarmManager.RTC, which does not wake a sleeping device.
	 * Two notifications with the same text share one request code. The later call then updates the
	 * extras and replaces the earlier alarm, while both entries stay in the saved list.
	 */
	public static void notify(int id, String title, String text, long ts, int count) {
		try {
			SharedPreferences prefs = sMainActivity.getPreferences(Context.MODE_PRIVATE);
			JSONObject object = new JSONObject();
			object.put(NotificationsReceiver.TITLE_KEY, title);
			object.put(NotificationsReceiver.TEXT_KEY, text);
			object.put(NotificationsReceiver.ID_KEY, id);
			object.put(NotificationsReceiver.COUNT_KEY, count);
			JSONArray items = new JSONArray(prefs.getString(NOTIFICATIONS, "[]"));
			items.put(object);

			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(NOTIFICATIONS, items.toString());
			edit.apply();
		} catch(Exception e) {
			Log.e("Notifications::notify", e.toString());
		}

		try {
			Intent intent = new Intent(sMainActivity, NotificationsReceiver.class);
			intent.putExtra(NotificationsReceiver.TITLE_KEY, title);
			intent.putExtra(NotificationsReceiver.TEXT_KEY, text);
			intent.putExtra(NotificationsReceiver.ID_KEY, id);
			intent.putExtra(NotificationsReceiver.COUNT_KEY, count);

			int requestCode = text.hashCode();
			PendingIntent pending = PendingIntent.getBroadcast(sMainActivity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) sMainActivity.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, ts, pending);
		} catch(Exception e) {
			Log.e("Notifications::notify", e.toString());
		}
	}
}
