/*
 * Broadcast receiver that, on each alarm, asks the expansion-file downloader to start
 * FlareDownloaderService if a download is still needed.
 */
package com.soldevia.game.flare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import unnamed.ExceptionReporter;

public class AlarmReceiverDownloader extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A NameNotFoundException is reported instead of rethrown, so the broadcast ends
            // quietly.
            DownloaderService.startDownloadServiceIfRequired(context, intent, FlareDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionReporter.report(e);
        }
    }
}
