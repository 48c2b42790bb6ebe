package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Stand-in for the APK expansion downloader library's DownloaderService. Its licence check always
 * refuses, so it never learns of expansion files and never starts a download.
 */
public class DownloaderService extends Service {
    /** Returned when there is nothing to download. */
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    /**
     * Starts the download service when expansion files are missing. The licence check refuses, so
     * nothing is ever required.
     *
     * @throws PackageManager.NameNotFoundException when the calling package is not installed
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return NO_DOWNLOAD_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
