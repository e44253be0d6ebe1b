package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for a Facebook SDK 3 session. Opening it starts a login activity for a result; the
 * session opens when that result comes back RESULT_OK with the login's token, user id and name
 * (the EXTRA_ keys), and a cancelled login closes it as CLOSED_LOGIN_FAILED.
 */
public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";

    private static Session sActiveSession = null;
    private final StatusCallback mCallback;
    private SessionState mState = SessionState.CREATED;
    private String mToken;
    String mUserId;
    String mUserName;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session(StatusCallback callback) {
        mCallback = callback;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(callback);
        setActiveSession(session);
        // With allowLoginUI false the session stays CREATED here and the callback is never called,
        // even where the SDK would open from a cached token.
        if (allowLoginUI) {
            session.mState = SessionState.OPENING;
            activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.LoginActivity"),
                    DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        }
        return session;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public String getAccessToken() {
        return mToken;
    }

    public void closeAndClearTokenInformation() {
        // No token cache is kept here, so no login outlives the process, unlike the SDK's cached
        // tokens.
        mToken = null;
        change(SessionState.CLOSED, null);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            mToken = data.getStringExtra(EXTRA_TOKEN);
            mUserId = data.getStringExtra(EXTRA_USER_ID);
            mUserName = data.getStringExtra(EXTRA_USER_NAME);
            change(SessionState.OPENED, null);
        } else {
            change(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in was cancelled"));
        }
        return true;
    }

    private void change(SessionState state, Exception exception) {
        mState = state;
        if (mCallback != null) {
            mCallback.call(this, state, exception);
        }
    }
}
