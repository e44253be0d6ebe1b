package com.appsflyer;

import android.app.Activity;

/** Stand-in for AppsFlyer's tracker (ad services are not rebuilt): prints what it is told. */
public class AppsFlyerLib {
    public static void onActivityResume(Activity activity) {
        System.out.println("AppsFlyer: onActivityResume");
    }

    public static void onActivityPause(Activity activity) {
        System.out.println("AppsFlyer: onActivityPause");
    }
}
