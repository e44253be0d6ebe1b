/*
 * Checks the game's ad and tracking hooks by reading GameTestSupport's printed log and the latest
 * toast. It covers the Tapjoy connection and its offer failures, one install-referrer broadcast
 * reaching three receivers, and lifecycle calls reaching each tracker. Toasts and broadcasts go
 * through the main looper, so each step idles it before asserting.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.GameTestSupport;
import com.tapjoy.TapjoyCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ClashofDesert> controller;

    @Before
    public void setUp() {
        GameTestSupport.clearPrinted();
        // setup() runs create, start and resume, so the trackers' start and resume lines are
        // already printed when a test begins.
        controller = Robolectric.buildActivity(ClashofDesert.class).setup();
    }

    @Test
    public void tapjoyOffersAfterConnectShowFailuresAndFollowPause() throws Exception {
        ClashofDesert game = controller.get();
        // The user id given here must appear in the Tapjoy connect line.
        game.initTapjoySDK("555");
        assertTrue(GameTestSupport.printed().contains("Tapjoy: connect user_id=555"));
        TapjoyCommon.openOffer(game, TapjoyCommon.TAPJOY_SHOW_OFFERWALL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No offers are available now.", ShadowToast.getTextOfLatestToast());
        TapjoyCommon.openOffer(game, TapjoyCommon.TAPJOY_SHOW_VIDEO);
        shadowOf(Looper.getMainLooper()).idle();
        // A video failure shows its error code in the toast, where the offer wall showed a fixed
        // message.
        assertEquals("getFullScreenAd error: 204", ShadowToast.getTextOfLatestToast());
        // Pausing the activity must pass appPause on to Tapjoy.
        controller.pause();
        assertTrue(GameTestSupport.printed().contains("Tapjoy: appPause"));
    }

    @Test
    public void offerWallWithoutConnectionShowsToastAtOnce() {
        // onDestory drops the Tapjoy connection, so the offer wall is asked for with no connection
        // and a different message is expected than in the connected case.
        new TapjoyCommon().onDestory();
        TapjoyCommon.openOffer(controller.get(), TapjoyCommon.TAPJOY_SHOW_OFFERWALL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offers are not available now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installReferrerReachesAllThreeReceivers() {
        // setPackage limits the broadcast to this app, so only its own receivers get the referrer.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=dunes"));
        shadowOf(Looper.getMainLooper()).idle();
        String printed = GameTestSupport.printed();
        // The message argument prints the whole log when any of the three is missing. The AdWords
        // line is matched by its prefix only.
        assertTrue(printed, printed.contains("AppsFlyer: referrer utm_source=dunes")
                && printed.contains("LINE: referrer utm_source=dunes") && printed.contains("AdWords: conversion "));
    }

    @Test
    public void lifecycleTellsTrackersAndDestroyDisposesBilling() {
        controller.pause();
        String printed = GameTestSupport.printed();
        // The first five lines come from setUp's resume and the last two from this pause, so the
        // list mixes both phases.
        for (String told : new String[] {"LINE: startTracker", "LINE: sendInstallEvent", "Facebook: activateApp",
                "AppsFlyer: onActivityResume", "AdWords: referrer", "Facebook: deactivateApp", "AppsFlyer: onActivityPause"}) {
            assertTrue(told, printed.contains(told));
        }
        controller.stop().destroy();
        // After destroy, exactly one service connection must have been unbound: the billing
        // binding made at launch.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
