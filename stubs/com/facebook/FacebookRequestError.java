package com.facebook;

/** Stand-in for a failed Facebook request. */
public class FacebookRequestError {
    private final String mMessage;

    FacebookRequestError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + mMessage;
    }
}
