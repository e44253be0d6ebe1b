package jp.naver.line.freecoin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for LINE free coin's install-referrer receiver: prints the referrer. */
public class LineFreeCoinReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("LINE: referrer " + intent.getStringExtra("referrer"));
    }
}
