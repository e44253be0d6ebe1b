package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's settings (sign-in services are not rebuilt). */
public final class Settings {
    public static void sdkInitialize(Context context) {
        System.out.println("Facebook: sdkInitialize " + context.getPackageName());
    }
}
