package com.elravo.flowerhouseandroid.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity-based helpers need registerClass first. Otherwise sMainActivity is null and they
 * throw.
 */
public class Utils {

    private static Activity sMainActivity = null;

    /**
     * Convert binary data to PNG file.
     *
     * @param data - binary data
     * @param width - screenshot width
     * @param height - screenshot height
     * @return - binary PNG file
     */
    public static byte[] createImage(ByteBuffer data, int width, int height) {
        // Returns null instead of throwing when conversion fails.
        byte[] screenshotBytes = null;
        try {
            // data must hold width*height*4 bytes of ARGB_8888 pixels from its current position.
            // For example, 100x50 needs 20000 bytes. The copy advances the buffer position, so
            // reuse needs a rewind.
            Bitmap screenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screenBitmap.copyPixelsFromBuffer(data);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            screenBitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, baos);
            screenshotBytes = baos.toByteArray();
        } catch (Exception exc) {
            Log.e("FlowerHouse", exc.toString());
        }
        return screenshotBytes;
    }
    /**
     * Parses "k1:v1;k2:v2", for example "amount:2;currency:USD" into {amount=2, currency=USD}. A
     * pair without a colon maps to "", and empty keys are skipped. For a duplicate key, the last
     * value wins. Text after a second colon is dropped: "t:12:30" gives "12". Null input throws.
     */
    public static Map<String, String> createMapFromString(String inputString) {
        Map<String, String> result = new HashMap<String, String>();

        String[] pairs = inputString.split(";");
        for (String pair : pairs) {
            String[] elements = pair.split(":");

            String first = "";
            if (elements.length > 0)
                first = elements[0];
            String second = "";
            if (elements.length > 1)
                second = elements[1];

            if (!first.isEmpty())
                result.put(first, second);
        }

        return result;
    }
    /**
     * Single-entry map in the shape FlurryAgent.logEvent takes for parameters.
     */
    public static Map<String, String> createPairFromString(String key, String value) {
        Map<String, String> result = new HashMap<String, String>();
        result.put(key, value);
        return result;
    }
    /**
     * Convert binary data to JPEG file.
     *
     * @param data - screenshot binary data
     * @param width - screenshot width
     * @param height - screenshot height
     * @param branding - branding logo
     * @param branding_width - logo width
     * @param branding_height - logo height
     * @param padding - unused
     * @param newHeight - scaled screenshot height
     * @param originX - offset for X coordinate of screenshot
     * @param originY - offset for Y coordinate of screenshot
     * @return - binary JPEG file
     */
    public static byte[] createScreenshot(ByteBuffer data, int width, int height, ByteBuffer branding, int branding_width, int branding_height, int padding, int newHeight, float originX, float originY) {
        byte[] screenshotBytes = null;
        try {
            Bitmap screenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screenBitmap.copyPixelsFromBuffer(data);

            Bitmap brandBitmap = Bitmap.createBitmap(branding_width, branding_height, Bitmap.Config.ARGB_8888);
            brandBitmap.copyPixelsFromBuffer(branding);

            // A logo wider than 1024 px is scaled to 1024, keeping its aspect ratio. For example,
            // 2048x512 becomes 1024x256. The output canvas takes this logo size.
            if (branding_width > 1024) {
                float scale = 1024f / branding_width;
                branding_width = 1024;
                branding_height = (int)(branding_height * scale);
                brandBitmap = Bitmap.createScaledBitmap(brandBitmap, 1024, branding_height, true);
            }
            // The width keeps the aspect ratio. For example, width 1920, height 1080 and
            // newHeight 540 give a 960x540 screenshot.
            int newWidth = (int)(width * ((float)newHeight / height));
            screenBitmap = Bitmap.createScaledBitmap(screenBitmap, newWidth, newHeight, true);

            Bitmap result = Bitmap.createBitmap(branding_width, branding_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Centres the screenshot on the canvas, offset by originX and originY as fractions of
            // the canvas size. The logo is drawn afterwards so it sits on top.
            canvas.drawBitmap(screenBitmap, branding_width * originX + (branding_width - newWidth) / 2, branding_height * originY + (branding_height - newHeight) / 2, null);
            canvas.drawBitmap(brandBitmap, 0, 0, null);

            // Safe to recycle here because the result bitmap already holds the drawn pixels.
            screenBitmap.recycle();
            brandBitmap.recycle();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            screenshotBytes = baos.toByteArray();
        } catch (Exception exc) {
            Log.e("FlowerHouse", exc.toString());
        }
        return screenshotBytes;
    }
    /**
     * Finish activity.
     */
    public static void quitGame() {
        sMainActivity.finish();
    }
    /**
     * Store the main activity.
     *
     * @param ctx - activity
     */
    public static void registerClass(Activity ctx) {
        sMainActivity = ctx;
    }
    /**
     * Save file to gallery and return URI.
     *
     * @param data - screenshot data
     * @return URI to saved file.
     */
    public static String saveImageToGallery(byte[] data) {
        // Returns the gallery content URI as a string, or null if MediaStore cannot insert the
        // image.
        return android.provider.MediaStore.Images.Media
                .insertImage(
                        sMainActivity.getContentResolver(),
                        BitmapFactory.decodeByteArray(data, 0,	data.length), null, null);
    }
    /**
     * Share screenshot through an ACTION_SEND intent.
     *
     * @param link - URI of screenshot in gallery
     */
    public static void shareImage(final String link) {
        // Posted to the UI thread so it can be called from any thread. Failures are only printed.
        sMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // On a task reset, the share screen is cleared, so relaunching returns to the
                    // game.
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(link));
                    sMainActivity.startActivity(share);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
    }
}
