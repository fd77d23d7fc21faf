/*
 * Keeps strings and serialized objects in the private shared preferences file "default", alongside
 * a second store reached through Signer and keyed by the identifier from UdidProvider. getString
 * reads the preferences first and, on a miss, copies a value it finds through Signer into the
 * preferences. getSecureString works the other way: it prefers Signer and moves a value found in
 * the preferences into it. Objects are Java-serialized, written as letter pairs under an "object_"
 * prefix and read back through getString, so they take part in the same fallback.
 */
package com.elravo.fzmobile.util;

import android.content.Context;

import com.elravo.fzmobile.exceptions.UdidException;
import com.elravo.fzmobile.fzsecurity.Signer;
import com.elravo.fzmobile.fzudid.UdidProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PreferenceStore {
    private final static Logger logger = Logger.getLogger("IOHelper");

    /**
     * The prefix keeps object entries apart from plain strings: saveObject(ctx, "user", o) writes
     * the key "object_user".
     */
    private static String prefsName = "default";
    private static String keyPrefix = "object_";

    public static synchronized void remove(Context context, String id) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(id).commit();
    }

    public static void saveObject(Context context, String id, Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();

            // Each byte is stored as two letters 'a'..'p', one per nibble.
            byte[] bytes = bos.toByteArray();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Example: byte 0x3C gives 'd' then 'm'; a negative byte such as -1 is masked to
                // 15 and 15, giving "pp", so every output character falls between 'a' and 'p'.
                hex.append((char) (97 + ((bytes[i] >> 4) & 0x0f)));
                hex.append((char) (97 + (bytes[i] & 0x0f)));
            }
            putString(context, keyPrefix + id, hex.toString());
        } catch (IOException e) {
            // A serialization failure, such as a field that cannot be serialized, is logged here
            // and nothing is stored.
            logger.log(Level.SEVERE, "Unable to save object", e);
        }
    }

    public static synchronized void putString(Context context, String id, String value) {
        // Passing a null value removes the key; getSecureString relies on this to drop the plain
        // copy.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(id, value).commit();
    }

    public static Serializable loadObject(Context context, String id)
            throws FileNotFoundException, IOException, ClassNotFoundException {
        // Because the read goes through getString, an object missing from the preferences is also
        // looked up through Signer under the prefixed key.
        String hex = getString(context, keyPrefix + id, null);
        if (hex == null || hex.equals("")) {
            throw new FileNotFoundException("Object " + id + " not found");
        } else {
            try {
                // Expects the even-length letter string that saveObject writes. Decoding reverses
                // the pairs: "dm" gives (3 << 4) + 12 = 60, and "pp" gives the byte -16 plus 15,
                // which is -1.
                byte[] readBytes = new byte[hex.length() / 2];
                for (int i = 0; i < hex.length(); i = i + 2) {
                    readBytes[i / 2] = (byte) ((hex.charAt(i) - 97) << 4);
                    readBytes[i / 2] += (byte) (hex.charAt(i + 1) - 97);
                }
                ByteArrayInputStream bis = new ByteArrayInputStream(readBytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                Serializable result = (Serializable) ois.readObject();
                ois.close();
                return result;
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Unable to load object", e);
                throw e;
            } catch (ClassNotFoundException e) {
                logger.log(Level.SEVERE, "Unable to load object", e);
                throw e;
            }
        }
    }

    public static synchronized void storeSecure(Context context, String id, String value) {
        try {
            new Signer().write(UdidProvider.getUdid(), id, value,context);
        } catch (UdidException e2) {
            // When UdidProvider cannot supply an identifier, the write goes to a SecureStoreTask
            // on a new thread, and this method returns without waiting for it.
            new Thread(new SecureStoreTask(id, value, context)).start();
        }
    }

    public static String getString(Context context, String id, String defaultValue) {
        String result = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(id, null);
        if (result == null) {
            try {
                result = new Signer().read(UdidProvider.getUdid(), id, null,context);
                if (result != null) {
                    // A value found only through Signer is copied into the preferences and then
                    // storeSecure is called with null for the same id, so later reads find it in
                    // the preferences directly.
                    putString(context, id, result);
                    storeSecure(context, id, null);
                } else {
                    result = defaultValue;
                }
            } catch (UdidException e1) {
                result = defaultValue;
            }
        }

        return result;
    }

    public static String getSecureString(Context context, String id, String defaultValue) {
        Signer sg = new Signer();
        // DeviceInfo.getUdid returns null instead of throwing when no identifier is available.
        String result = sg.read(DeviceInfo.getUdid(), id, null,context);
        if (result == null) {
            result = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(id, null);
            if (result != null) {
                // A value found only in the preferences is moved: it is written through
                // storeSecure, and then its plain key is removed by putString with null.
                storeSecure(context, id, result);
                putString(context, id, null);
            } else {
                result = defaultValue;
            }
        }

        return result;
    }

    public static void removeObject(Context context, String id) {
        // Removes only the prefixed preference entry; a copy reachable through Signer is not
        // touched here.
        remove(context, keyPrefix + id);
    }
}
