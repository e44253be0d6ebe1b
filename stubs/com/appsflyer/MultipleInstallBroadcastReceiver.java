package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for AppsFlyer's install-referrer receiver: prints the referrer. */
public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only prints here; AppsFlyer's receiver records the referrer.
        System.out.println("AppsFlyer: referrer " + intent.getStringExtra("referrer"));
    }
}
