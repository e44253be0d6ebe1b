/*
 * Posts the device's registration to register.php, or its unregistration to unregister.php, as
 * form fields through NetTool.httpPost. It keeps GCMRegistrar's registered-on-server flag in step
 * with the outcome. Each step is also announced on the DISPLAY_MESSAGE broadcast, so a receiver
 * sees progress and failures as text.
 */
package com.syvitia.android.clashofdesert;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.syvitia.billing.v3.util.NetTool;

import java.util.HashMap;
import java.util.Map;

/** Registers the device with the push server and tells each step on the DISPLAY_MESSAGE broadcast. */
public final class ServerUtilities {

	static final String SERVER_URL = "http://push.example/api/";
	public static int Register_IGG_ID;
	public static int Reigter_Game_ID;

	/**
	 * Returns true only when the post gets a body back, and only then sets the registered flag.
	 * The int ids go out as decimal text, so an iggId of 7 is posted as "iggid=7".
	 */
	public static boolean register(Context context, int iggId, int deviceType, String regId, String tz, String country,
			String imei, String serialId, String wifiAddress, String mobileModel, String mobileFactory, String osVersion,
			String operatorCode, String operatorName, String mobileNum, String advertisingId, String androidId,
			String language) {
		displayMessage(context, "Registering device (regId = " + regId + ") on the push server");
		Map<String, String> params = new HashMap<String, String>();
		params.put("iggid", String.valueOf(iggId));
		params.put("device_type", String.valueOf(deviceType));
		params.put("regId", regId);
		params.put("tz", tz);
		params.put("country", country);
		params.put("imei", imei);
		params.put("serial_id", serialId);
		params.put("wifi_address", wifiAddress);
		params.put("mobile_model", mobileModel);
		params.put("mobile_factory", mobileFactory);
		params.put("os_version", osVersion);
		params.put("operator_code", operatorCode);
		params.put("operator_name", operatorName);
		params.put("mobile_num", mobileNum);
		params.put("advertising_id", advertisingId);
		params.put("android_id", androidId);
		params.put("language", language);
		// NetTool returns null for any failure, including a non-200 status, so an empty body from
		// a 200 reply ("") still counts as registered.
		if (NetTool.httpPost(SERVER_URL + "register.php", params) == null) {
			displayMessage(context, "Could not register the device on the push server");
			return false;
		}
		GCMRegistrar.setRegisteredOnServer(context, true);
		displayMessage(context, "Device registered on the push server");
		return true;
	}

	public static void unregister(Context context, int gameId, String regId) {
		displayMessage(context, "Unregistering device (regId = " + regId + ") from the push server");
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameid", String.valueOf(gameId));
		params.put("regId", regId);
		if (NetTool.httpPost(SERVER_URL + "unregister.php", params) == null) {
			displayMessage(context, "Could not unregister the device from the push server");
		} else {
			displayMessage(context, "Device unregistered from the push server");
		}
		// The flag is cleared even when the post failed, so a later onUnregistered skips the
		// server call.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	static void displayMessage(Context context, String message) {
		// Receivers must filter on this exact action string to get the status lines.
		Intent intent = new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE");
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
}
