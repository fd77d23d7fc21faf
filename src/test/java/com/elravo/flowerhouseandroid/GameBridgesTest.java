/*
 * Robolectric tests for the game's static platform bridges, run against a Game activity set up
 * fresh for each test. Files gives OBB and storage paths and a shared settings store.
 * Notifications and NotificationsReceiver schedule and show local notifications by alarm. Utils
 * encodes images, parses key-value strings, saves and shares to the gallery and quits. The
 * assertions read each bridge's effects back from that activity: its alarms, notifications,
 * preferences and started intents.
 */
package com.elravo.flowerhouseandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.elravo.flowerhouseandroid.platform.Files;
import com.elravo.flowerhouseandroid.platform.Notifications;
import com.elravo.flowerhouseandroid.platform.NotificationsReceiver;
import com.elravo.flowerhouseandroid.utils.Utils;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameBridgesTest {
    private Game game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Game.class).setup().get();
    }

    @Test
    public void filesGivePathsAndSharedSettings() {
        String obb = Environment.getExternalStorageDirectory() + "/Android/obb/com.elravo.flowerhouseandroid/";
        // OBB files are named main or patch, then version 1, then the package, with an .obb
        // suffix, inside the external obb folder.
        assertEquals(obb + "main.1.com.elravo.flowerhouseandroid.obb", Files.getMainFile());
        assertEquals(obb + "patch.1.com.elravo.flowerhouseandroid.obb", Files.getPathFile());
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/", Files.getExternalPath());
        assertNotNull(Files.getAssetManager());
        // A setting that was never set reads as an empty string, not null.
        assertEquals("", Files.getSharedSetting("music"));
        Files.setSharedSetting("music", "off");
        assertEquals("off", Files.getSharedSetting("music"));
    }

    @Test
    public void localNotificationsAreScheduledShownAndCancelled() {
        long at = System.currentTimeMillis() + 60000;
        // An empty title is accepted, and the notification later shows "Flower House" as its
        // title.
        Notifications.notify(3, "", "Roses are thirsty", at, 2);
        // The same id 3 with a different text still gets its own alarm, so two are scheduled.
        Notifications.notify(3, "Water", "Tulips too", at + 1000, 1);
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(at, scheduled.get(0).getTriggerAtMs());
        // The pending notifications are also saved in the activity's preferences under
        // "notifications".
        assertTrue(game.getPreferences(0).getString("notifications", "").contains("Tulips too"));

        // The alarm fires.
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        new NotificationsReceiver().onReceive(game, fired);
        NotificationManager manager = game.getSystemService(NotificationManager.class);
        // A shown notification's id is the hash of its text.
        Notification shown = shadowOf(manager).getNotification("Roses are thirsty".hashCode());
        assertEquals("Flower House", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Roses are thirsty", shown.extras.getString(Notification.EXTRA_TEXT));
        // The count given to notify becomes the notification number, and tapping it opens Game.
        assertEquals(2, shown.number);
        assertEquals(R.drawable.tb, shown.getSmallIcon().getResId());
        assertEquals(Game.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The same text again moves its alarm, and the alarm carries the new title, id and count.
        Notifications.notify(14, "Sooner", "Tulips too", at - 1000, 4);
        scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The text that was already scheduled keeps one alarm, now a second before the original
        // time.
        assertEquals(at - 1000, scheduled.get(0).getTriggerAtMs());
        new NotificationsReceiver().onReceive(game, shadowOf(scheduled.get(0).operation).getSavedIntent());
        shown = shadowOf(manager).getNotification("Tulips too".hashCode());
        assertEquals("Sooner", shown.extras.getString(Notification.EXTRA_TITLE));
        // The id passed to notify becomes the notification's group, as text.
        assertEquals("14", shown.getGroup());
        assertEquals(4, shown.number);

        // cancel empties all three places: scheduled alarms, shown notifications and the saved
        // list.
        Notifications.cancel();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(manager).size());
        assertEquals("", game.getPreferences(0).getString("notifications", ""));
    }

    /**
     * Fills an ARGB_8888 bitmap with one colour and copies it into a rewound buffer of
     * width*height*4 bytes (4x3 gives 48), the input the image bridges take.
     */
    private static ByteBuffer pixels(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return buffer;
    }

    @Test
    public void imagesShareAndQuit() {
        // The encoded bytes decode back to the same width and pixel colour.
        byte[] png = Utils.createImage(pixels(4, 3, 0xff00ff00), 4, 3);
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, decoded.getWidth());
        assertEquals(0xff00ff00, decoded.getPixel(1, 1));

        // The second buffer is a fully transparent 30x10 image.
        byte[] jpeg = Utils.createScreenshot(pixels(40, 20, 0xffff0000), 40, 20,
                pixels(30, 10, 0x00000000), 30, 10, 0, 10, 0f, 0f);
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        Bitmap screenshot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(30, screenshot.getWidth());
        // The decoded screenshot has the second buffer's 30x10 size, not the first buffer's 40x20.
        assertEquals(10, screenshot.getHeight());

        // Pairs split on ';' and key from value on ':'. The empty-key entry is dropped and
        // "t:12:30" keeps only "12". The TreeMap sorts the keys so the string comparison doesn't
        // depend on map order.
        assertEquals("{amount=2, currency=USD, t=12}",
                new java.util.TreeMap<>(Utils.createMapFromString("amount:2;currency:USD;:x;t:12:30")).toString());

        // The saved image's URI string is what shareImage sends as EXTRA_STREAM in an ACTION_SEND
        // intent, after a looper pass.
        String uri = Utils.saveImageToGallery(png);
        assertNotNull(uri);
        Utils.shareImage(uri);
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse(uri), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // quitGame finishes the activity.
        Utils.quitGame();
        assertTrue(game.isFinishing());
    }
}
