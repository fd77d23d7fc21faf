/*
 * Static helpers that read device details on each call, with nothing cached: carrier, locale,
 * model, OS version, Android ID, advertising ID, account e-mail, a device identifier from
 * UdidProvider and the width of the process architecture.
 */
package com.elravo.fzmobile.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.exceptions.UdidException;
import com.elravo.fzmobile.fzudid.UdidProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/** Helpers that read device, locale and account information. */
public final class DeviceInfo {

  public static String getCarrierName(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return manager.getNetworkOperatorName();
  }

  public static String getLanguage(){
    return Locale.getDefault().getLanguage();
  }

  /**
   * An interrupt ends the sleep early and is swallowed; Thread.sleep clears the interrupt flag
   * when it throws, so callers cannot tell that the interrupt happened.
   */
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Best efforts.
    }
  }

  /**
   * Locale.toString joins language and country with an underscore, e.g. "en_US", while getLanguage
   * gives only "en".
   */
  public static String getLocaleTag() {
    return Locale.getDefault().toString();
  }

  /** Get a unique advertising ID, if possible. */
  public static String getAdvertisingId(Context context) {

    Logger logger = Logger.getLogger("AdvertisingClient");
    try {
      // Returns null when Play Services is unavailable, when no info comes back, or when the
      // lookup throws for any reason, for instance when it is called on the main thread.
      if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (info != null) {
          return info.getId();
        }
      }
    } catch (Exception e) {
      logger.log(Level.WARNING, "Can't get advertising info");
    }
    return null;
  }


  public static String getDeviceModel() {
    // Joins brand and model with one space, e.g. BRAND "abc" and MODEL "X1" give "abc X1".
    return MessageFormat.format("{0} {1}", Build.BRAND, Build.MODEL);
  }

  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /** Returns the first account name that looks like an e-mail address, Google accounts first. */
  public static String getAccountEmail(Context context) {
    AccountManager am = AccountManager.get(context);
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    Account[] accounts = am.getAccountsByType("com.google");
    for (Account account : accounts) {
      if (emailPattern.matcher(account.name).matches()) {
        return account.name;
      }
    }
    accounts = am.getAccounts();
    for (Account account : accounts) {
      if (emailPattern.matcher(account.name).matches()) {
        return account.name;
      }
    }
    // Returns null when no account name matches the e-mail pattern, including when there are no
    // accounts at all.
    return null;
  }

  public static String getUdid() {
    // init runs on every call before the lookup, and a UdidException becomes null instead of
    // propagating.
    UdidProvider.init();
    try {
      return UdidProvider.getUdid();
    } catch (UdidException e) {
      return null;
    }
  }
  public static int getArchBits() {
    String arch = System.getProperty("os.arch");
    // Only these three os.arch values count as 64-bit; any other value, or a missing property,
    // gives 32.
    if ("aarch64".equals(arch) || "x86_64".equals(arch) || "mips64".equals(arch))
      return Constants.ARCH_64_BIT;
    else
      return Constants.ARCH_32_BIT;
  }
}
