package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for Tapjoy's connection (ad services are not rebuilt). It connects, prints what it is
 * told, and answers as a network with nothing to show: the offer wall and the full-screen ad fail.
 */
public class TapjoyConnect {
    /** The code that a full-screen ad request fails with: no ad to show. */
    public static final int NO_CONTENT = 204;
    private static TapjoyConnect sInstance = null;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
        System.out.println("Tapjoy: connect user_id=" + flags.get("user_id"));
        sInstance = new TapjoyConnect();
        notifier.connectSuccess();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
    }

    public void setVideoNotifier(TapjoyVideoNotifier notifier) {
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
        System.out.println("Tapjoy: auto refresh " + enable);
    }

    public void appPause() {
        System.out.println("Tapjoy: appPause");
    }

    public void appResume() {
        System.out.println("Tapjoy: appResume");
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        System.out.println("Tapjoy: showOffers");
        notifier.getOffersResponseFailed("No offers are available now.");
    }

    public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
        System.out.println("Tapjoy: getFullScreenAd");
        notifier.getFullScreenAdResponseFailed(NO_CONTENT);
    }

    public void showFullScreenAd() {
        System.out.println("Tapjoy: showFullScreenAd");
    }
}
