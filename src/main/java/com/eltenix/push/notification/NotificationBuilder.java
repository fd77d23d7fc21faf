/*
 * Wraps the framework Notification.Builder. The constructor copies the time, icon, content view,
 * sound, vibration, light, flag and default fields of an existing Notification into a new builder,
 * along with the explicit title, text, intents, large icon, progress and priority arguments. The
 * other methods then add actions or an expanded style before build produces the result. A style
 * attaches to the wrapped builder through the style's constructor, so it must be set before build
 * to take effect, and a later style replaces an earlier one.
 */
package com.eltenix.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

final class NotificationBuilder {
    /**
     * Created once in the constructor; every other method adds to it or builds from it.
     */
    private Notification.Builder builder;

    public NotificationBuilder(Context context, Notification n, CharSequence contentTitle,
                               CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView,
                               int number, PendingIntent contentIntent, PendingIntent fullScreenIntent,
                               Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate,
                               boolean useChronometer, int priority, CharSequence subText) {
        // Boolean options come from bit tests on n.flags. For example, flags equal to
        // FLAG_ONGOING_EVENT | FLAG_AUTO_CANCEL give ongoing true, only-alert-once false and
        // auto-cancel true. The full-screen intent's high-priority argument comes from
        // FLAG_HIGH_PRIORITY in the same way.
        builder = new Notification.Builder(context)
                .setWhen(n.when)
                .setSmallIcon(n.icon, n.iconLevel)
                .setContent(n.contentView)
                .setTicker(n.tickerText, tickerView)
                .setSound(n.sound, n.audioStreamType)
                .setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(n.defaults)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setContentInfo(contentInfo)
                .setContentIntent(contentIntent)
                .setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon(largeIcon)
                .setNumber(number)
                .setUsesChronometer(useChronometer)
                .setPriority(priority)
                .setProgress(progressMax, progress, progressIndeterminate);
    }

    public final Notification build() {
        // The result includes whatever actions and style were added before this call.
        return builder.build();
    }

    public final void addAction(int icon, CharSequence title, PendingIntent intent) {
        // Actions are appended in call order.
        builder.addAction(icon, title, intent);
    }

    public final void setInboxStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText, ArrayList<CharSequence> texts) {
        // Constructing the style with the builder registers it on that builder, so the local
        // variable needs no further use.
        Notification.InboxStyle style = new Notification.InboxStyle(builder)
                .setBigContentTitle(bigContentTitle);
        // The summary is set only when summaryTextSet is true, so a false flag leaves the summary
        // unset even if summaryText is non-null.
        if (summaryTextSet) {
            style.setSummaryText(summaryText);
        }
        // texts must be non-null; an empty list gives an inbox style with no lines.
        for (CharSequence text : texts) {
            style.addLine(text);
        }
    }

    public final void setBigTextStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText, CharSequence bigText) {
        // Registered on the wrapped builder by the constructor, like the inbox style.
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder)
                .setBigContentTitle(bigContentTitle)
                .bigText(bigText);
        if (summaryTextSet) {
            style.setSummaryText(summaryText);
        }
    }

    public final void setBigPictureStyle(CharSequence bigContentTitle, boolean summaryTextSet, CharSequence summaryText, Bitmap picture) {
        // Registered the same way; the picture passed here becomes the expanded image.
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder)
                .setBigContentTitle(bigContentTitle)
                .bigPicture(picture);
        if (summaryTextSet) {
            style.setSummaryText(summaryText);
        }
    }
}
