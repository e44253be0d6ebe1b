package com.tapjoy;

/** Stand-in for Tapjoy's offer wall notifier. */
public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
