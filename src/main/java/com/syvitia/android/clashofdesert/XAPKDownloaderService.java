package com.syvitia.android.clashofdesert;

/** The expansion downloader's settings: the app's public key, read from assets/config.xml. */
public class XAPKDownloaderService {
	public static String BASE64_PUBLIC_KEY = "";
}
