/*
 * Checks, under Robolectric, what DeviceInfo reports about the device: build and locale strings,
 * the secure Android ID, the carrier name, a UDID that stays the same across calls, the preferred
 * account email and the bit width taken from os.arch. Each test first sets the fact through
 * Android settings, a shadow or a system property, then reads it back through DeviceInfo.
 */
package com.elravo.fzmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * This is the Robolectric application context, and the settings, telephony and accounts set on
     * it are what DeviceInfo reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheDevicesFacts() {
        assertEquals(Build.BRAND + " " + Build.MODEL, DeviceInfo.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getOsVersion());
        // The default locale is set before the language and locale reads. With de_AT, the language
        // is de and the tag is de_AT, joined by an underscore and not a hyphen.
        Locale.setDefault(new Locale("de", "AT"));
        assertEquals("de", DeviceInfo.getLanguage());
        assertEquals("de_AT", DeviceInfo.getLocaleTag());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", DeviceInfo.getAndroidId(context));
        // The telephony shadow supplies the network operator name, and getCarrierName must return
        // it unchanged.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        assertEquals("Carrier", DeviceInfo.getCarrierName(context));

        String udid = DeviceInfo.getUdid();
        assertNotNull(udid);
        // A second call must return the same UDID. For the advertising ID, only non-null is
        // checked.
        assertEquals(udid, DeviceInfo.getUdid());
        assertNotNull(DeviceInfo.getAdvertisingId(context));
    }

    @Test
    public void accountEmailPrefersGoogleAccounts() {
        AccountManager manager = AccountManager.get(context);
        // Add order matters here. With only a non-email Google account and an email under another
        // type, the other type's address is expected; once a Google account with an email exists,
        // that one wins.
        shadowOf(manager).addAccount(new Account("not-an-email", "com.google"));
        shadowOf(manager).addAccount(new Account("other@mail.example", "com.other"));
        assertEquals("other@mail.example", DeviceInfo.getAccountEmail(context));
        shadowOf(manager).addAccount(new Account("player@gmail.example", "com.google"));
        assertEquals("player@gmail.example", DeviceInfo.getAccountEmail(context));
    }

    @Test
    public void archBitsFollowOsArch() {
        // os.arch is JVM-wide state, so the old value is kept and restored in finally, and later
        // tests see the real architecture.
        String arch = System.getProperty("os.arch");
        try {
            System.setProperty("os.arch", "x86_64");
            // x86_64 and aarch64 both count as 64-bit, and i686 counts as 32-bit.
            assertEquals(64, DeviceInfo.getArchBits());
            System.setProperty("os.arch", "aarch64");
            assertEquals(64, DeviceInfo.getArchBits());
            System.setProperty("os.arch", "i686");
            assertEquals(32, DeviceInfo.getArchBits());
        } finally {
            System.setProperty("os.arch", arch);
        }
    }
}
