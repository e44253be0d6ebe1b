package com.google.android.gms.auth;

/** Stand-in for Google auth's failure, as ClashofDesert catches it. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
