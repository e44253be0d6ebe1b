package com.facebook;

import android.content.Context;

/** Stand-in for Facebook's app events: prints what it is told. */
public class AppEventsLogger {
    public static void activateApp(Context context) {
        System.out.println("Facebook: activateApp");
    }

    public static void deactivateApp(Context context) {
        System.out.println("Facebook: deactivateApp");
    }
}
