/*
 * Reads and writes single values in one private SharedPreferences file named Config, fetching the
 * preferences object afresh on every call. Each getter comes in two forms: one taking a caller
 * default and one falling back to an empty string, 0, 0L or false. Every setter opens an editor,
 * stores one key and commits it before returning. BillingManager's verification thread reads its
 * fallback user id from this file.
 */
package com.syvitia.billing.v3;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    public static final int ACCOUNT_FACEBOOK = 2;
    public static final int ACCOUNT_GUEST = 1;
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String FACEBOOK_ACCESS_EXPIRES = "fb_access_expires";
    public static final String FACEBOOK_ACCESS_TOKEN = "fb_access_token";
    private static final String FILE_NAME = "Config";
    public static final String LAST_START = "last_start";

    public static String getString(Context context, String key) {
        // MODE_PRIVATE limits the file to this app, and every method here uses the same file name,
        // so they all see the same keys.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static String getString(Context context, String key, String def) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, def);
    }

    /**
     * A key stored with a different type makes the read throw ClassCastException instead of
     * returning the default.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, def);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getLong(key, 0L);
    }

    public static long getLong(Context context, String key, long def) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getLong(key, def);
    }

    /**
     * An absent or never-written key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        // commit stores the change synchronously on the calling thread; its boolean result is not
        // checked here.
        ed.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }
}
