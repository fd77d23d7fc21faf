/*
 * Tests how PreferenceStore splits values between the plain "default" preferences and Signer's
 * "signed" store, and how Signer binds a value to a UDID. Reading a key through the other kind of
 * getter migrates it, so the test checks both the returned value and where the value lives
 * afterwards. A third test saves a list through saveObject, loads it back through loadObject, then
 * removes it.
 */
package com.elravo.fzmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.elravo.fzmobile.fzsecurity.Signer;
import com.elravo.fzmobile.fzudid.UdidProvider;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the plain store directly, bypassing PreferenceStore, so migration can be observed;
     * null means the key is no longer there.
     */
    private String plain(String id) {
        return context.getSharedPreferences("default", 0).getString(id, null);
    }

    @Test
    public void plainAndSecureStringsAreFoundThroughEachOther() throws Exception {
        // UdidProvider must be initialised first, because the secure side is read and written
        // under UdidProvider.getUdid().
        UdidProvider.init();
        PreferenceStore.putString(context, "plain", "p");
        assertEquals("p", PreferenceStore.getString(context, "plain", "d"));
        // A plain value read as secure moves into Signer storage.
        assertEquals("p", PreferenceStore.getSecureString(context, "plain", "d"));
        // After the secure read, the plain copy has been removed and the value is readable from
        // Signer under the current UDID.
        assertNull(plain("plain"));
        assertEquals("p", new Signer().read(UdidProvider.getUdid(), "plain", null, context));

        // A secure value read as plain moves back.
        PreferenceStore.storeSecure(context, "secret", "s");
        assertNull(plain("secret"));
        assertEquals("s", PreferenceStore.getString(context, "secret", "d"));
        assertEquals("s", plain("secret"));
        // Moving the value back clears the signed copy, so the key ends up in one store only.
        assertNull(new Signer().read(UdidProvider.getUdid(), "secret", null, context));

        assertEquals("d", PreferenceStore.getString(context, "none", "d"));
        PreferenceStore.remove(context, "secret");
        // After remove, the key is gone and the default comes back.
        assertEquals("d", PreferenceStore.getString(context, "secret", "d"));
    }

    @Test
    public void signedValuesHoldOnlyUnderTheirUdid() {
        Signer signer = new Signer();
        signer.write("udid-1", "key", "value", context);
        assertEquals("value", signer.read("udid-1", "key", "d", context));
        // A different UDID, or a null one, yields the default as if the key were absent.
        assertEquals("d", signer.read("udid-2", "key", "d", context));
        assertEquals("d", signer.read(null, "key", "d", context));
        String stored = context.getSharedPreferences("signed", 0).getString("key", null);
        // Appending a character to the stored text breaks its check, so the next read falls back
        // to the default.
        context.getSharedPreferences("signed", 0).edit().putString("key", stored + "x").commit();
        assertEquals("d", signer.read("udid-1", "key", "d", context));
        // Writing null deletes the key from the signed preferences instead of storing a value.
        signer.write("udid-1", "key", null, context);
        assertNull(context.getSharedPreferences("signed", 0).getString("key", null));
    }

    @Test
    public void objectsAreSavedLoadedAndRemoved() throws Exception {
        // The list holds a non-ASCII character, so the round trip covers more than plain ASCII
        // text.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "\u00ff", "z"));
        PreferenceStore.saveObject(context, "list", list);
        assertEquals(list, PreferenceStore.loadObject(context, "list"));
        PreferenceStore.removeObject(context, "list");
        // After removeObject, loading must throw FileNotFoundException instead of returning null.
        try {
            PreferenceStore.loadObject(context, "list");
            fail();
        } catch (FileNotFoundException expected) {
            // Missing objects surface this way.
        }
    }
}
