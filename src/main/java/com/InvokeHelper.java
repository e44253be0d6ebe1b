package com;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.android.clashofdesert.ClashofDesert;

import java.util.Locale;

/**
 * The bridge between the Java side and the native game: device facts for the game and its
 * servers, and the native callbacks into the game.
 */
public class InvokeHelper {

	public static ClashofDesert GameInstance = null;

	// Callbacks into the native game.
	public static native void DoInit();
	public static native void GMailToken(String token);
	public static native void AccountOpError(String error);
	public static native void FacebookToken(String name, String id, String token);
	public static native void onVerifyPurchaseBack(boolean isOK, String data);
	public static native int AccountFuc(String soFile, String funcName, int randNum);
	public static native void PassVolume(int volume);
	public static native void SendVoiceData(byte[] data, int len, int seconds);
	public static native void PlayVoiceEndCallback();
	public static native void WebColosed();

	private static TelephonyManager telephony() {
		return (TelephonyManager) GameInstance.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** The IMEI, or "" where the device gives none or the permission is missing. */
	public static String getMobileImei() {
		try {
			return orEmpty(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMobileSerialId() {
		return orEmpty(Build.SERIAL);
	}

	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) GameInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? "" : orEmpty(info.getMacAddress());
	}

	public static String MobileInfo() {
		return orEmpty(Build.MODEL);
	}

	public static String getMobileFactury() {
		return orEmpty(Build.MANUFACTURER);
	}

	public static String getOperatorCode() {
		return orEmpty(telephony().getNetworkOperator());
	}

	public static String getOperatorName() {
		return orEmpty(telephony().getNetworkOperatorName());
	}

	/** The phone number, or "" where the SIM gives none or the permission is missing. */
	public static String getMobileNUM() {
		try {
			return orEmpty(telephony().getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetAndroidId() {
		return orEmpty(Settings.Secure.getString(GameInstance.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Fills ClashofDesert.advertisingId off the UI thread, as Play services ask. */
	public static void getAdvertisingID() {
		final Context context = GameInstance.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				try {
					ClashofDesert.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static String GetGameVersion() {
		try {
			return GameInstance.getPackageManager().getPackageInfo(GameInstance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The OS release as a number that setTheme compares: "2.3.6" gives 2300600 (major in
	 * millions, minor in hundred thousands, patch in hundreds).
	 */
	public static int getMobileVersionInt() {
		String[] parts = orEmpty(Build.VERSION.RELEASE).split("\\.");
		int[] scale = {1000000, 100000, 100};
		int version = 0;
		for (int i = 0; i < parts.length && i < scale.length; i++) {
			try {
				version += Integer.parseInt(parts[i].replaceAll("\\D.*", "")) * scale[i];
			} catch (NumberFormatException e) {
				break;
			}
		}
		return version;
	}
}
