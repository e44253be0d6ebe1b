/*
 * Drives in-app purchases from end to end: the game's buy flow, an InAppBillingService bound
 * through Robolectric, TestPayment's signed purchase, and a FakeServer that records each
 * verification request and replies with a chosen JSON code. A purchase counts as done when the
 * game prints its verify callback and the SKU has left the service's owned list, that is, once it
 * is consumed. Purchases owned from before are verified during setup, so each test sets the server
 * answer before it launches. tearDown destroys the controller, so every test must launch once.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.GameTestSupport;
import com.GameTestSupport.FakeServer;
import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.TestPayment;
import com.syvitia.billing.v3.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String SKU = "desert_gems_100";
    /**
     * Created for each test, so owned purchases never carry over between tests.
     */
    private InAppBillingService play;
    private FakeServer payServer;
    private ActivityController<ClashofDesert> controller;

    @Before
    public void setUp() throws Exception {
        GameTestSupport.clearPrinted();
        payServer = new FakeServer();
        // Under code 0 a verified purchase is consumed. Tests that need another outcome overwrite
        // this before they launch.
        payServer.answer = "{\"code\":0}";
        play = new InAppBillingService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        controller.destroy();
        payServer.close();
    }

    private ClashofDesert launchWithPlay() {
        // The binding must be registered before launch so that the game connects to this service
        // during setup. launch() alone leaves the game without billing.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        return launch();
    }

    private ClashofDesert launch() {
        controller = Robolectric.buildActivity(ClashofDesert.class).setup();
        return controller.get();
    }

    private boolean owned() {
        // Queries in-app purchases at API version 3. A non-empty item list means the SKU is still
        // owned, that is, not yet consumed.
        return !play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty();
    }

    private String shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void boughtItemReachesGameIsVerifiedAndConsumed() throws Exception {
        ClashofDesert game = launchWithPlay();
        game.buyItem(SKU, "12345");
        // Idling lets the buy-screen request run before its result is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // The result arrives under request code 10001, carrying the signed data and signature that
        // TestPayment produced.
        game.onActivityResult(10001, Activity.RESULT_OK, TestPayment.pay(play, SKU));
        GameTestSupport.waitForPrinted("game: onVerifyPurchaseBack true " + SKU);
        GameTestSupport.waitFor(() -> !owned());
        String post = payServer.requests.get(0);
        // Verification is posted to the pay server's verify_purchase endpoint with the game id
        // passed to buyItem and both halves of the signed purchase.
        assertTrue(post, post.startsWith("POST http://pay.example/android/verify_purchase.php "));
        assertTrue(post, post.contains("u_id=12345") && post.contains("signature=") && post.contains("signed_data="));
    }

    @Test
    public void unknownIggIdFallsBackToKeptPreference() throws Exception {
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "iggid", "9876");
        ClashofDesert game = launchWithPlay();
        // A game id of "0" is expected to be replaced by the value kept under "iggid" in
        // preferences, as the u_id checked below shows.
        game.buyItem(SKU, "0");
        shadowOf(Looper.getMainLooper()).idle();
        game.onActivityResult(10001, Activity.RESULT_OK, TestPayment.pay(play, SKU));
        GameTestSupport.waitFor(() -> !payServer.requests.isEmpty());
        assertTrue(payServer.requests.get(0), payServer.requests.get(0).contains("u_id=9876"));
    }

    @Test
    public void purchaseOwnedFromBeforeIsVerifiedAndConsumedAtSetup() throws Exception {
        TestPayment.pay(play, SKU);
        // Even under code 1 the purchase owned before launch must end up consumed, and the single
        // request shows it was verified once, at setup.
        payServer.answer = "{\"code\":1}";
        launchWithPlay();
        GameTestSupport.waitFor(() -> !owned());
        assertEquals(1, payServer.requests.size());
    }

    @Test
    public void withoutBillingServiceBuyingShowsNotSupported() throws Exception {
        // launch() registers no billing binding, so buying shows the billing_support message in a
        // dialog.
        ClashofDesert game = launch();
        game.buyItem(SKU, "12345");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.billing_support), shown());
    }

    @Test
    public void secondBuyDuringFlowSaysTryLater() throws Exception {
        ClashofDesert game = launchWithPlay();
        game.buyItem(SKU, "12345");
        // The second call comes before the first flow finishes, so it is refused with the
        // try-later toast.
        game.buyItem(SKU, "12345");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.billing_try_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgedSignatureBuysNothingAndMissingDataIsUnknownError() throws Exception {
        ClashofDesert game = launchWithPlay();
        game.buyItem(SKU, "12345");
        shadowOf(Looper.getMainLooper()).idle();
        Intent forged = TestPayment.pay(play, SKU);
        // Changing the product id in the data breaks the signature, so this result must reach
        // neither the game nor the server.
        forged.putExtra("INAPP_PURCHASE_DATA", forged.getStringExtra("INAPP_PURCHASE_DATA").replace(SKU, "desert_gems_1200"));
        game.onActivityResult(10001, Activity.RESULT_OK, forged);
        // Sleeping and then idling gives any background verification time to run before the test
        // asserts that none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameTestSupport.printed().contains("onVerifyPurchaseBack"));
        assertTrue(payServer.requests.isEmpty());

        game.buyItem("desert_gems_500", "12345");
        shadowOf(Looper.getMainLooper()).idle();
        // A result with no purchase data must show the unknown-error dialog.
        game.onActivityResult(10001, Activity.RESULT_OK, new Intent());
        assertEquals(game.getString(R.string.billing_unknow_error), shown());
    }

    @Test
    public void alreadyOwnedItemSaysTryLaterThenIsVerifiedAndConsumed() throws Exception {
        TestPayment.pay(play, SKU);
        // Under code 5 the purchase found at setup stays owned, so it is still there for the buy
        // attempt below.
        payServer.answer = "{\"code\":5}";
        ClashofDesert game = launchWithPlay();
        GameTestSupport.waitFor(() -> payServer.requests.size() == 1);
        // A short pause, so that any consume following the refusal would already have happened
        // before the check.
        Thread.sleep(100);
        assertTrue("kept when the server refuses", owned());

        // With code 2, buying the already owned SKU shows try later, verifies the purchase again
        // and this time consumes it, which makes two requests in all.
        payServer.answer = "{\"code\":2}";
        game.buyItem(SKU, "12345");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.billing_try_later), ShadowToast.getTextOfLatestToast());
        GameTestSupport.waitFor(() -> !owned());
        assertEquals(2, payServer.requests.size());
    }
}
