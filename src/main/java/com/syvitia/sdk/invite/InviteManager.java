package com.syvitia.sdk.invite;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

/** Invites friends through the system's chooser, sending the title and message as text. */
public class InviteManager {

	public static void invite(Activity activity, Locale locale, String title, String message) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, message);
		activity.startActivity(Intent.createChooser(send, title));
	}
}
