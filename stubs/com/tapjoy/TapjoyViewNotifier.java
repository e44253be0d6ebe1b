package com.tapjoy;

/** Stand-in for Tapjoy's view notifier. */
public interface TapjoyViewNotifier {
    void viewWillClose(int viewType);

    void viewWillOpen(int viewType);

    void viewDidClose(int viewType);

    void viewDidOpen(int viewType);
}
