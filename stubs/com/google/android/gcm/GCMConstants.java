/*
 * Holds just two of the GCM library's intent action names, with the library's own values.
 */
package com.google.android.gcm;

/** Stand-in for GCM's intent names. */
public final class GCMConstants {
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
}
