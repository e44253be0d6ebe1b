package com.tapjoy;

/** Stand-in for Tapjoy's video notifier. */
public interface TapjoyVideoNotifier {
    void videoComplete();

    void videoError(int statusCode);

    void videoStart();
}
