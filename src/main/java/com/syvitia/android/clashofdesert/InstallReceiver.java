/*
 * Passes each broadcast to two SDK install receivers, then reports a conversion with value "0".
 * The first forward swallows its errors and the second prints them, so neither stops the steps
 * after it.
 */
package com.syvitia.android.clashofdesert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import jp.naver.line.freecoin.sdk.LineFreeCoinReceiver;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			new MultipleInstallBroadcastReceiver().onReceive(context,intent);
		}catch (Exception e){}

		try {
			new LineFreeCoinReceiver().onReceive(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AdWordsConversionReporter.reportWithConversionId(context, "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0", false);
	}

}
