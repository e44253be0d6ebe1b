package com.google.android.gms.auth;

import android.content.Intent;

/** Stand-in for Google auth's failure that the user can mend through getIntent()'s screen. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
