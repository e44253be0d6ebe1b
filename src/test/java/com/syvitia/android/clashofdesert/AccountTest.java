/*
 * Exercises the game activity's sign-in paths under Robolectric: Google token fetches through the
 * shadowed AccountManager, and Facebook login through the active Session and the result the
 * activity receives. Each test launches a fresh activity after clearing GameTestSupport's printed
 * log. It then drives one call and waits for the line the game prints back, so the assertions
 * depend on the exact text of those messages.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.GameTestSupport;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ClashofDesert game;

    @Before
    public void setUp() {
        // Cleared before launch so that lines left by an earlier test can't satisfy a later
        // waitForPrinted.
        GameTestSupport.clearPrinted();
        game = Robolectric.buildActivity(ClashofDesert.class).setup().get();
    }

    @Test
    public void googleTokenReachesGameAndUnknownAccountIsAnError() throws Exception {
        // Only this com.google account is added, so the stranger address asked for next is unknown
        // to the AccountManager and its fetch must fail.
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        assertArrayEquals(new String[] {"player@example.com"}, game.getAccountNames());

        game.fetchToken("player@example.com");
        // Only the prefix is matched, because the test does not fix the token's suffix.
        GameTestSupport.waitForPrinted("game: GMailToken standin-token-");
        game.fetchToken("stranger@example.com");
        GameTestSupport.waitForPrinted("game: AccountOpError Unknown account: stranger@example.com");

        // A consent screen that comes back OK fetches the token again.
        GameTestSupport.clearPrinted();
        // The request code must be the game's own auth code. The same error comes back because the
        // last account asked for was the unknown one, which shows the retry reuses it.
        game.onActivityResult(ClashofDesert.MY_ACTIVITYS_AUTH_REQUEST_CODE, Activity.RESULT_OK, null);
        GameTestSupport.waitForPrinted("game: AccountOpError Unknown account: stranger@example.com");
    }

    /**
     * Waits until the login screen has really been started for a result, so the returned session
     * is the one that the later onActivityResult resolves.
     */
    private Session startFacebookLogin(boolean isClear) throws Exception {
        game.fetchFacebookToken(isClear);
        GameTestSupport.waitFor(() -> shadowOf(game).getNextStartedActivityForResult() != null);
        return Session.getActiveSession();
    }

    @Test
    public void facebookLoginGivesTokenAndCancelIsAnError() throws Exception {
        Session first = startFacebookLogin(false);
        game.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(Session.EXTRA_TOKEN, "fb-token").putExtra(Session.EXTRA_USER_ID, "1001")
                .putExtra(Session.EXTRA_USER_NAME, "Sand Rider"));
        GameTestSupport.waitForPrinted("game: FacebookToken Sand Rider 1001 fb-token");
        assertTrue(first.isOpened());

        // Clearing closes the old session before a new login.
        startFacebookLogin(true);
        // With isClear true, the first session must be closed and its token dropped before the new
        // login starts.
        assertFalse(first.isOpened());
        assertNull(first.getAccessToken());
        // A cancelled result with no data must report an error instead of a token.
        game.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        GameTestSupport.waitForPrinted("game: AccountOpError Log in was cancelled");
    }
}
