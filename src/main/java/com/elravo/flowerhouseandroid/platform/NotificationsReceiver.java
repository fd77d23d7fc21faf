/*
 * Turns a fired alarm broadcast into a shown notification. Title, text, group id and count come
 * from the extras, with 0 as the default id and 1 as the default count. Tapping the notification
 * brings the existing Game activity to the front instead of starting a new one.
 */
package com.elravo.flowerhouseandroid.platform;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.elravo.flowerhouseandroid.Game;
import com.elravo.flowerhouseandroid.R;

public class NotificationsReceiver extends BroadcastReceiver {
	public static final String TITLE_KEY = "NOTIFY_TITLE";
	public static final String TEXT_KEY = "NOTIFY_TEXT";
	public static final String ID_KEY = "NOTIFY_ID";
	public static final String COUNT_KEY = "NOTIFY_COUNT";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(TITLE_KEY);
		String msg = intent.getStringExtra(TEXT_KEY);
		int groupId = intent.getIntExtra(ID_KEY, 0);
		int count = intent.getIntExtra(COUNT_KEY, 1);

		Intent notificationIntent = new Intent(context, Game.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares this one content
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// An empty title falls back to the application label. If loading the label fails, the
		// title stays empty.
		if(title.isEmpty()) {
			try {
				title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			} catch (Exception e) {
				//do nothing
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.tb)
				.setNumber(count)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(msg)
				.setAutoCancel(true)
				.setGroup(Integer.toString(groupId))
				.setGroupSummary(true)
				.setContentIntent(contentIntent);

		NotificationManagerCompat nm = NotificationManagerCompat.from(context);
		// The notification id is the text's hash. A new notification with the same text replaces
		// the one already shown, while a different text adds a new entry.
		int msgId = msg.hashCode();
		nm.notify(msgId, builder.build());
	}
}
