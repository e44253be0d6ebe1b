/*
 * Wraps the Tapjoy SDK behind static calls that share one static alive flag. initTapjoy starts an
 * asynchronous connect using keys from the caller's map. The connect callbacks set or clear alive.
 * On success, onConnectSuccess attaches the SDK's earned-points, view and video listeners and sets
 * ClashofDesert.isOfferInit. alive starts false, so until a connect succeeds the lifecycle hooks
 * do nothing and an offer-wall request only shows a message.
 */
package com.tapjoy;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.android.clashofdesert.ClashofDesert;

import java.util.HashMap;
import java.util.Hashtable;

public class TapjoyCommon {

    public static final String TAG = "EASY APP";
    /**
     * Shown as a Toast by openOffer when the offer wall is requested before a successful connect.
     */
    private static String notifyStr = "Offers are not available now.";
    private static String APP_ID = null;
    private static TapjoyConnectNotifier notifier;
    private static Hashtable<String, String> flags;
    /**
     * Set true only by onConnectSuccess, and set false on connect failure, on errors thrown while
     * starting the connect, and by onDestory.
     */
    private static boolean alive = false;
    /**
     * Values for openOffer's showingType; any other value makes openOffer do nothing.
     */
    public static final int TAPJOY_SHOW_OFFERWALL = 1;
    public static final int TAPJOY_SHOW_VIDEO = 2;

    //初始化Tapjoy
    public static void initTapjoy(final HashMap<String, String> mapInfo) {
        // Missing keys come back as null and are passed on as they are; a null mapInfo throws
        // here, outside the try below.
        APP_ID = mapInfo.get("Tapjoy_APP_ID");
        flags = new Hashtable<String, String>();
        flags.put("enable_logging", "true");
        flags.put("user_id", mapInfo.get("IGGID"));
        notifier = new TapjoyConnectNotifier() {
            @Override
            public void connectSuccess() {
                onConnectSuccess();
            }

            @Override
            public void connectFail() {
                onConnectFail();
            }
        };
        // The connect outcome arrives later through notifier; these catches only cover errors
        // thrown while starting the request.
        try {
            TapjoyConnect.requestTapjoyConnect(
                    ClashofDesert.getContext(),
                    APP_ID,
                    mapInfo.get("Tapjoy_VIDEO_SECRET_KEY"),
                    flags,
                    notifier);

        } catch (Exception e) {
            alive = false;
        } catch (OutOfMemoryError e) {
            alive = false;
        }

    }

    /**
     * Runs when the connect notifier reports success, which lets onPause, onResume and the offer
     * wall reach the SDK. It then attaches listeners to the connected instance.
     */
    public static void onConnectSuccess() {
        alive = true;
        ClashofDesert.isOfferInit = true;
        //Set the Notifier for Earned Currency.
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
            @Override
            public void earnedTapPoints(int amount) {
            }
        });


        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
            @Override
            public void viewWillClose(int viewType) {
                //called when a view is closing
            }

            @Override
            public void viewWillOpen(int viewType) {
                //called when a view is opening
            }

            @Override
            public void viewDidClose(int viewType) {
                //called when a view is closed
            }

            @Override
            public void viewDidOpen(int viewType) {
                //called when a view is open
            }

        });


        // Video events are only logged under TAG; nothing else reacts to them.
        TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier() {
            @Override
            public void videoComplete() {
                Log.i(TAG, "video has completed");
            }

            @Override
            public void videoError(int statusCode) {
                Log.i(TAG, "there was an error with the video: " + statusCode);
            }

            @Override
            public void videoStart() {
                Log.i(TAG, "video has started");
            }
        });
    }

    //连接Tapjoy服务器失败时调用
    public static void onConnectFail() {
        alive = false;
    }

    //应用离开前台
    public void onPause() {
        if (alive) {
            try {
                TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
            } catch (Exception e) {

            }
            TapjoyConnect.getTapjoyConnectInstance().appPause();
        }
    }

    //应用进入前台
    public void onResume() {
        if (alive) {
            try {
                TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
            } catch (Exception e) {

            }
            TapjoyConnect.getTapjoyConnectInstance().appResume();
        }
    }

    //当游戏退出时调用
    public void onDestory() {
        alive = false;
    }

    //打开Tapjoy的offer墙
    public static void openOffer(final Activity activity, int showingType) {
        switch (showingType) {
            //显示offer列表
            case TapjoyCommon.TAPJOY_SHOW_OFFERWALL: {
                try {
                    TapjoyOffersNotifier notifier = new TapjoyOffersNotifier() {

						@Override
						public void getOffersResponse() {

						}

						@Override
						public void getOffersResponseFailed(final String error) {
							// Toast needs the UI thread, and posting through runOnUiThread lets
							// this callback be invoked from any thread, including the direct call
							// below.
							activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                }
                            });
						}
					};

                    if (alive) {
                        try {
                            TapjoyConnect.getTapjoyConnectInstance().showOffers(notifier);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no connection, the failure callback is called directly so the user
                        // sees notifyStr instead of nothing.
                        notifier.getOffersResponseFailed(notifyStr);
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }
            break;

            //显示视频广告
            case TapjoyCommon.TAPJOY_SHOW_VIDEO: {
                try {
                    // This branch does not consult alive, and the outer catches discard anything
                    // the SDK call throws.
                    TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier() {
                        @Override
                        public void getFullScreenAdResponse() {
                            //called when the full screen ad is received
                            TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
                        }

                        @Override
                        public void getFullScreenAdResponseFailed(final int error) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "getFullScreenAd error: " + error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });

                } catch (Exception e) {

                } catch (OutOfMemoryError e) {
                }
            }
            break;
        }
    }

}
