/*
 * Builds notifications across API levels. Callers fill a Builder with an icon, title, text,
 * content intent, auto-cancel and an optional style, and build passes it to a NotificationImpl
 * chosen once, by the static initializer, from the running SDK version. JellyBean and later go
 * through NotificationBuilder and apply the style. ICS and Honeycomb use Notification.Builder
 * directly without styles, and older versions fill the Builder's own Notification through
 * setLatestEventInfo.
 */
package com.eltenix.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public final class NotificationHelper {

    /**
     * Set once per process when the class loads, and shared by every Builder.
     */
    private static NotificationImpl impl;

    static {
        // Checks run from newest to oldest, so each device gets the most capable implementation.
        // For example, SDK 15 fails the JELLY_BEAN test and matches ICE_CREAM_SANDWICH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new IceCreamSandwichImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new HoneycombImpl();
        } else {
            impl = new BaseImpl();
        }
    }

    interface NotificationImpl {
        Notification build(Builder b);
    }

    static final class BaseImpl implements NotificationImpl {
        @Override
        public final Notification build(Builder b) {
            // Fills in and returns the Builder's own Notification object, so two builds from one
            // Builder return the same instance.
            Notification result = b.notification;
            result.setLatestEventInfo(b.context, b.title, b.contentText, b.contentIntent);
            return result;
        }
    }

   static final class IceCreamSandwichImpl implements NotificationImpl {
       @Override
       public final Notification build(Builder b) {
           // Copies the same base fields as NotificationBuilder but fixes content info, ticker
           // view, full-screen intent, large icon, number and progress to empty values. Any style
           // or actions on the Builder are not applied here.
           Notification.Builder builder = new Notification.Builder(b.context)
                   .setWhen(b.notification.when)
                   .setSmallIcon(b.notification.icon, b.notification.iconLevel)
                   .setContent(b.notification.contentView)
                   .setTicker(b.notification.tickerText, null)
                   .setSound(b.notification.sound, b.notification.audioStreamType)
                   .setVibrate(b.notification.vibrate)
                   .setLights(b.notification.ledARGB, b.notification.ledOnMS,
                           b.notification.ledOffMS)
                   .setOngoing((b.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                   .setOnlyAlertOnce((b.notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                   .setAutoCancel((b.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                   .setDefaults(b.notification.defaults)
                   .setContentTitle(b.title)
                   .setContentText(b.contentText)
                   .setContentInfo(null)
                   .setContentIntent(b.contentIntent)
                   .setDeleteIntent(b.notification.deleteIntent)
                   .setFullScreenIntent(null, (b.notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                   .setLargeIcon((Bitmap) null)
                   .setNumber(0)
                   .setProgress(0, 0, false);
           return builder.getNotification();
       }
   }

   final static class HoneycombImpl implements NotificationImpl {
       @Override
       public final Notification build(Builder b) {
           // Identical to the ICS branch except that setProgress is not called.
           Notification.Builder builder = new Notification.Builder(b.context)
                   .setWhen(b.notification.when)
                   .setSmallIcon(b.notification.icon, b.notification.iconLevel)
                   .setContent(b.notification.contentView)
                   .setTicker(b.notification.tickerText, null)
                   .setSound(b.notification.sound, b.notification.audioStreamType)
                   .setVibrate(b.notification.vibrate)
                   .setLights(b.notification.ledARGB, b.notification.ledOnMS,
                           b.notification.ledOffMS)
                   .setOngoing((b.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                   .setOnlyAlertOnce((b.notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                   .setAutoCancel((b.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                   .setDefaults(b.notification.defaults)
                   .setContentTitle(b.title)
                   .setContentText(b.contentText)
                   .setContentInfo(null)
                   .setContentIntent(b.contentIntent)
                   .setDeleteIntent(b.notification.deleteIntent)
                   .setFullScreenIntent(null, (b.notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                   .setLargeIcon((Bitmap) null)
                   .setNumber(0);
           return builder.getNotification();
       }

   }

   static final class JellyBeanImpl implements NotificationImpl {
       @Override
       public final Notification build(Builder b) {
           // Only the title, text and content intent come from the Builder; every other optional
           // argument is null, zero or false.
           NotificationBuilder builder = new NotificationBuilder(b.context,
                   b.notification, b.title, b.contentText, null,
                   null, 0, b.contentIntent,
                   null, null, 0, 0, false, false, 0, null);
           // Adds one action per entry in b.actions, each with icon 0 and a null title and intent
           // rather than the entry's own values.
           for (NotificationCompat.Action action : b.actions) {
               builder.addAction(0, null, null);
           }
           // One style type is applied. Its big content title and summary are left unset, and a
           // BigPictureStyle gets a null picture.
           if (b.style != null) {
               if (b.style instanceof BigTextStyle) {
                   builder.setBigTextStyle(
                           null, false, null,
                           ((BigTextStyle) b.style).text);
               } else if (b.style instanceof InboxStyle) {
                   builder.setInboxStyle(
                           null, false, null,
                           ((InboxStyle) b.style).lines);
               } else if (b.style instanceof BigPictureStyle) {
                   builder.setBigPictureStyle(
                           null, false, null,
                           null);
               }

           }
           return builder.build();
       }
   }

    /**
     * Collects notification fields. Icon, flags, time and stream type live in the wrapped
     * Notification, while title, text, intent, style and actions are kept in separate fields for
     * the version-specific build.
     */
    public static final class Builder {
        Context context;
        Notification notification;

        CharSequence title;
        CharSequence contentText;

        PendingIntent contentIntent;

        ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();

        Style style;

        int number;

        public Builder(Context context){
            // The notification time is the moment the Builder is created, not the moment it is
            // built.
            notification = new Notification();
            notification.when = System. currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT ;
            this.context = context;
            number = 0;
        }

        public final Notification build() {
            // Delegates to the implementation chosen in the static initializer.
            return NotificationHelper.impl.build(this);
        }

        public final Builder setIcon(int icon){
            this.notification.icon = icon;
            return this;
        }

        public final Builder setContentIntent(PendingIntent contentIntent){
            this.contentIntent = contentIntent;
            return this;
        }

        /**
         * Stores the style and points its builder field at this Builder. Trace with a fresh style
         * s: style becomes s, s.builder becomes this, and the nested setStyle(s) returns at once
         * because style already equals s. Passing the current style again changes nothing, and
         * passing null clears the style.
         */
        public final Builder setStyle(Style style) {
            if (this.style != style) {
                this.style = style;
                if (this.style != null) {
                    // attach this builder to the style, which links the style back to it
                    Style current = this.style;
                    if (current.builder != this) {
                        current.builder = this;
                        if (current.builder != null) {
                            current.builder.setStyle(current);
                        }
                    }
                }
            }
            return this;
        }

        public final Builder setTitle(CharSequence title){
            this.title = title;
            return this;
        }

        public final Builder setAutoCancel(boolean autoCancel){
            // Sets or clears only the FLAG_AUTO_CANCEL bit, leaving the other flag bits untouched.
            if (autoCancel) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
            }
            return this;
        }

        public final Builder setContentText(CharSequence contentText){
            this.contentText = contentText;
            return this;
        }


    }

    public static abstract class Style {
        /**
         * Back-reference set by Builder.setStyle when this style is attached.
         */
        Builder builder;
        boolean built = false;
    }

    public static final class BigPictureStyle extends Style {
    }

    public static final class BigTextStyle extends Style {
        /**
         * Becomes the expanded big text in JellyBeanImpl; a null value passes through unchanged.
         */
        CharSequence text;

        public final BigTextStyle setText(CharSequence cs) {
            text = cs;
            return this;
        }

    }

    public static final class InboxStyle extends Style {
        /**
         * Passed as the inbox lines in JellyBeanImpl; an empty list adds none.
         */
        ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
    }
}
