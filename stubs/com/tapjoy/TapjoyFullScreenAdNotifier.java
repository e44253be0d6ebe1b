package com.tapjoy;

/** Stand-in for Tapjoy's full-screen ad notifier. */
public interface TapjoyFullScreenAdNotifier {
    void getFullScreenAdResponse();

    void getFullScreenAdResponseFailed(int error);
}
