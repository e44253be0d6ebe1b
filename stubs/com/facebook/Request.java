package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/** Stand-in for Facebook's Graph requests: the me-request answers with the session's user. */
public class Request {
    private final Session mSession;
    private final GraphUserCallback mCallback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSession == null || !mSession.isOpened()) {
                    mCallback.onCompleted(null, new Response(new FacebookRequestError("No open session")));
                    return;
                }
                // The user is built from the session's login extras here, with no network call,
                // whereas the SDK fetches it from the Graph API.
                mCallback.onCompleted(new GraphUser() {
                    @Override
                    public String getId() {
                        return mSession.mUserId;
                    }

                    @Override
                    public String getName() {
                        return mSession.mUserName;
                    }
                }, new Response(null));
            }
        });
    }
}
