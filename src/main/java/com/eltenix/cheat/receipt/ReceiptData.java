/*
 * Holds a purchase receipt, its signature and a key, and turns them into a JSON object tagged with
 * the android platform; md5Hex gives a lowercase hex MD5 of a string.
 */
package com.eltenix.cheat.receipt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptData
{
    private String receipt;
    private String signature;
    private String key;

    public ReceiptData(String receipt, String signature, String key)
    {
        this.receipt = receipt;
        this.signature = signature;
        this.key = key;
    }

    /**
     * Hashes the string's ISO-8859-1 bytes, then writes each digest byte as two hex digits. If the
     * digest algorithm or the charset isn't available, the fixed fallback string at the end is
     * returned.
     */
    public static String md5Hex(String text)
    {
        int window = 4;

        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] md5 = digest.digest();
            StringBuilder out = new StringBuilder();
            int i = 0;

            while (i < md5.length)
            {
                // Shifting by window (4) and masking with 15 takes the high nibble, and the mask
                // also drops the sign bits of negative bytes. Example: byte 0xAB gives 10, written
                // as 'a', and then its low nibble 11 is written as 'b'.
                int tmp = md5[i] >>> window & 15;
                int c = 0;

                // Writes the high nibble, then the low nibble, as lowercase hex
                while (true)
                {
                    if (tmp < 0 || tmp > 9)
                    {
                        tmp -= 10;
                        out.append((char) (tmp + 97));
                    } else
                    {
                        tmp += 48;
                        out.append((char) tmp);
                    }

                    tmp = md5[i] & 15;

                    // c is 0 on the first pass, so the loop exits only after the second digit.
                    if (c++ > 0)
                    {
                        break;
                    }
                }

                ++i;
            }

            return out.toString();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return "cfcd208495d565ef66e7dff9f98764da";
    }

    public final JSONObject toJson()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("platform", "android");
            object.put("receipt", receipt);
            object.put("sig", signature);
            object.put("key", key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // On a JSON failure the error is printed, and the object is returned with whichever fields
        // were already set.
        return object;
    }
}
