package com.soldevia.game.flare;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion file download service, started by AlarmReceiverDownloader.
 */
public class FlareDownloaderService extends DownloaderService {
}
