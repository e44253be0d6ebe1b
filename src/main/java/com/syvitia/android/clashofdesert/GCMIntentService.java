/*
 * Receives the GCM callbacks and turns each into a broadcast status line through
 * ServerUtilities.displayMessage. A new registration id is posted to the push server with the
 * device fields read from ClashofDesert's static fields. An unregistration reaches the server only
 * when the device is marked as registered there. Incoming messages and errors are only broadcast.
 */
package com.syvitia.android.clashofdesert;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/** Takes GCM's replies: a registration is registered on the push server with the device's fields. */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.displayMessage(context, "Registered with GCM");
		// Each device field is read as it stands in ClashofDesert when this callback runs;
		// NetTool.httpPost posts a null field as an empty value.
		ServerUtilities.register(context, ServerUtilities.Register_IGG_ID, ClashofDesert.DEVICE_TYPE, registrationId,
				ClashofDesert.tz, ClashofDesert.country, ClashofDesert.imei, ClashofDesert.serialId,
				ClashofDesert.wifiAddress, ClashofDesert.mobileModel, ClashofDesert.mobileFactory,
				ClashofDesert.osVersion, ClashofDesert.operatorCode, ClashofDesert.operatorName,
				ClashofDesert.mobileNum, ClashofDesert.advertisingId, ClashofDesert.androidId, ClashofDesert.language);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		ServerUtilities.displayMessage(context, "Unregistered from GCM");
		// ServerUtilities.register sets this flag only after a successful post, so a device that
		// never got through is not unregistered on the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, ServerUtilities.Reigter_Game_ID, registrationId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// getStringExtra gives null when the push carries no "message" extra, and that null is
		// what gets broadcast.
		ServerUtilities.displayMessage(context, intent.getStringExtra("message"));
	}

	@Override
	protected void onError(Context context, String errorId) {
		ServerUtilities.displayMessage(context, "GCM error: " + errorId);
	}
}
