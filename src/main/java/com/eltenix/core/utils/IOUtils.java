/*
 * Reads and writes whole text files as UTF-8. loadString reads a given File to its end and returns
 * null on any IOException. saveString replaces a named file in the app's private storage and only
 * prints the stack trace of a failure.
 */
package com.eltenix.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Small text files in the app's files directory. */
public final class IOUtils {

    /** Null when the file cannot be read. */
    public static String loadString(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized once from the length on disk, so bytes added to the file after
            // this point are not read.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // A read may return fewer bytes than asked for. A negative count means the stream
                // ended early, and then only the bytes read so far are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes to the file that context.getFileStreamPath(fileName) names. */
    public static void saveString(Context context, String fileName, String value) {
        // MODE_PRIVATE overwrites any earlier content rather than appending to it.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
