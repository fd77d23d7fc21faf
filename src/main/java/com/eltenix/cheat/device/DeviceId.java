/*
 * Returns a per-install identifier kept in a private file. It first reuses a value found under the
 * same relative path in another installed app's data directory, and otherwise makes a random UUID.
 * Whatever value is found or made is saved to the app's own file, so later calls read it back
 * directly.
 */
package com.eltenix.cheat.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltenix.core.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class DeviceId
{
    /**
     * Lookup order is the own file, then another app's copy, then a new random UUID; the last two
     * are saved under the same name.
     */
    public static String getUdid(Context context)
    {
        final File storeFile = context.getFileStreamPath("store_for_udid");

        String udid = null;
        if (storeFile.exists())
        {
            udid = IOUtils.loadString(storeFile);
        }
        if (udid == null)
        {
            udid = loadSharedString(context, "store_for_udid");
            if (udid == null)
            {
                udid = UUID.randomUUID().toString();
            }
            IOUtils.saveString(context, "store_for_udid", udid);
        }
        return udid;
    }

    /**
     * Returns the contents of the first app's file found at the same path relative to that app's
     * data directory, or null. Because the finally block returns whenever storeFile exists, it
     * overrides the null returns in the else and catch branches.
     */
    private static String loadSharedString(final Context context, final String fileName)
    {
        File storeFile = context.getFileStreamPath(fileName);
        try
        {
            ApplicationInfo currAppInfo = null;
            final PackageManager pm = context.getPackageManager();
            try
            {
                currAppInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            final String currFilePath = storeFile.getCanonicalPath();
            // A file outside the app's own data directory has no relative path to look for
            // elsewhere, so null is returned.
            if (currAppInfo != null && currFilePath.startsWith(currAppInfo.dataDir))
            {
                // Look for the same file in the data directories of the other installed apps
                final String rootDirRelPath = currFilePath.substring(currAppInfo.dataDir.length());
                for (ApplicationInfo appInfo : pm.getInstalledApplications(0))
                {
                    final File appFsFile = new File(appInfo.dataDir, rootDirRelPath);
                    if (appFsFile.exists())
                    {
                        storeFile = appFsFile;
                        break;
                    }
                }
            }
            else
            {
                return null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (storeFile.exists())
            {
                return IOUtils.loadString(storeFile);
            }
        }
        return null;
    }
}
