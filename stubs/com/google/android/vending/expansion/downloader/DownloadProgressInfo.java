package com.google.android.vending.expansion.downloader;

/** Stand-in for the Play expansion downloader's progress report, the type of a validation step's progress. */
public class DownloadProgressInfo {
}
