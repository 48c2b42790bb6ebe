package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Stand-in for the APK expansion downloader library's DownloaderService. No licence answer is ever
 * stored, so a start always hands over to the service for a licence check; that check always
 * refuses, so the service never learns of expansion files, downloads nothing and stops.
 */
public class DownloaderService extends Service {
    /** Returned when the service was started to check the licence. */
    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Starts the service class with the caller's intent extras so that it checks the licence.
     *
     * @throws PackageManager.NameNotFoundException when the calling package is not installed
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        context.startService(new Intent(context, serviceClass).putExtras(intent));
        // Always this value; the library returns NO_DOWNLOAD_REQUIRED when the files are present.
        return LVL_CHECK_REQUIRED;
    }

    /** The licence check refuses, so no download starts and the service stops. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; the library's service returns a messenger binder.
        return null;
    }
}
