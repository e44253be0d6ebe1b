/*
 * Tests the game's in-app web panel opened through WebViewHelper. A page loads into a WebView in
 * the panel, and a back button appears once the view can go back. The button and the hardware back
 * key both go back, exit hides the panel and destroys the WebView, and market links go to the Play
 * Store instead. It also checks that inviteFriends wraps a send intent in a chooser.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.GameTestSupport;
import com.WebViewHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPanelTest {
    private ClashofDesert game;
    private ViewGroup panel;

    @Before
    public void setUp() {
        GameTestSupport.clearPrinted();
        game = Robolectric.buildActivity(ClashofDesert.class).setup().get();
        // The panel is the content view's third child, an index that follows the activity's
        // layout.
        panel = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(2);
    }

    @Test
    public void pageShowsGoesBackAndCloses() throws Exception {
        WebViewHelper.OpenWebView("http://example.test/news");
        // OpenWebView's work runs through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel's children are, in order, exit, back and the WebView.
        View exit = panel.getChildAt(0);
        View back = panel.getChildAt(1);
        WebView web = (WebView) panel.getChildAt(2);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://example.test/news", shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, back.getVisibility());

        // A second page has loaded: the view can go back.
        shadowWeb.setCanGoBack(true);
        // Calling the client's onPageFinished is what refreshes the back button. setCanGoBack must
        // come first because the button follows canGoBack.
        shadowWeb.getWebViewClient().onPageFinished(web, "http://example.test/news/2");
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // While the shown page can go back, the back key is consumed and goes back too. That makes
        // two goBack calls in all: one from the button and one from the key.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowWeb.getGoBackInvocations());

        exit.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Closing destroys the WebView, and the game is told with the WebColosed line.
        assertTrue(shadowWeb.wasDestroyCalled());
        GameTestSupport.waitForPrinted("game: WebColosed");
    }

    @Test
    public void marketLinkOpensPlayStore() {
        WebViewHelper.OpenWebView("market://details?id=com.example.other");
        shadowOf(Looper.getMainLooper()).idle();
        // A market URL is started as an intent for the com.android.vending package with the URL as
        // its data, and the panel stays hidden.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.example.other", store.getDataString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void inviteFriendsOpensShareChooser() {
        game.inviteFriends("Join my clan", "Meet me in the desert");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT, with its subject and text
        // unchanged.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my clan", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Meet me in the desert", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
