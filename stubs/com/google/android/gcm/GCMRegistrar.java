package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for GCM's client registrar. The registration id and the server mark are kept in the
 * app's preferences. The stand-in GCM answers register() with a registration id of its own, sent
 * to the app as GCM sends it: a REGISTRATION broadcast to the app's package.
 */
public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String REG_ID = "regId";
    private static final String ON_SERVER = "onServer";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(REG_ID, regId).commit();
    }

    public static void register(Context context, String... senderIds) {
        reply(context, "registration_id", "standin-" + UUID.randomUUID());
    }

    public static void unregister(Context context) {
        reply(context, "unregistered", context.getPackageName());
    }

    private static void reply(Context context, String key, String value) {
        context.sendBroadcast(new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK)
                .setPackage(context.getPackageName()).addCategory(context.getPackageName()).putExtra(key, value));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
    }
}
