package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for GCM's base intent service: turns GCM's intents into onRegistered, onUnregistered,
 * onMessage and onError, keeping the registration id through GCMRegistrar.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.getStringExtra("error") != null) {
            // Every error goes to onError here, while the GCM library retries
            // SERVICE_NOT_AVAILABLE with backoff when onRecoverableError allows it.
            onError(context, intent.getStringExtra("error"));
        } else if (intent.getStringExtra("registration_id") != null) {
            GCMRegistrar.setRegistrationId(context, intent.getStringExtra("registration_id"));
            onRegistered(context, intent.getStringExtra("registration_id"));
        } else if (intent.getStringExtra("unregistered") != null) {
            String regId = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, regId);
        }
    }
}
