/*
 * Tests GCM push registration. The game registers, the app's receiver hands the GCM reply to
 * GCMIntentService, and that service reports the id to the push server, here a FakeServer that
 * records each request. The test plays the system's part by taking the started service intent and
 * calling onHandleIntent on it. A server failure leads to unregistering from GCM, and a launch
 * from a push notification reports the message as opened.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.GameTestSupport;
import com.GameTestSupport.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private FakeServer pushServer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        GameTestSupport.clearPrinted();
        pushServer = new FakeServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        pushServer.close();
    }

    /** Runs the GCM reply that the app's receiver handed to its service, as the system would. */
    private Intent runGcmService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = shadowOf(app).getNextStartedService();
        while (reply.getComponent() == null) { // binding the billing service is kept here too
            reply = shadowOf(app).getNextStartedService();
        }
        // create() alone does not handle the intent, so onHandleIntent is called directly. The
        // looper is then idled so work the service posts gets to run.
        Robolectric.buildService(GCMIntentService.class, reply).create().get().onHandleIntent(reply);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Test
    public void registerThroughGcmServiceThenUnregister() throws Exception {
        ClashofDesert game = Robolectric.buildActivity(ClashofDesert.class).setup().get();
        game.RegisterGCM("777");
        // The registration id is read back from the reply, so the test can find it in the post
        // without fixing its value.
        String regId = runGcmService().getStringExtra("registration_id");
        assertTrue(game.IsRegisterGCM());
        String post = pushServer.requests.get(0);
        assertTrue(post, post.startsWith("POST http://push.example/api/register.php "));
        // The post carries the game id given to RegisterGCM, the registration id and the OS
        // version.
        assertTrue(post, post.contains("iggid=777") && post.contains("regId=" + regId) && post.contains("os_version="));
        assertTrue(GameTestSupport.printed().contains("Device registered on the push server"));

        game.UnRegisterGCM();
        // Unregistering posts to the server's unregister endpoint as the second request.
        assertTrue(pushServer.requests.get(1).startsWith("POST http://push.example/api/unregister.php "));
        assertFalse(game.IsRegisterGCM());
    }

    @Test
    public void serverFailureUnregistersFromGcm() throws Exception {
        // Every request now gets HTTP 500, so the register post fails.
        pushServer.status = 500;
        ClashofDesert game = Robolectric.buildActivity(ClashofDesert.class).setup().get();
        game.RegisterGCM("777");
        runGcmService();
        assertFalse(game.IsRegisterGCM());

        // GCM has an id and the server hasn't: the server is asked again, and its failure unregisters.
        game.RegisterGCM("777");
        // Waits for both server attempts and then for the unregister service intent that the
        // second failure starts, before running that intent.
        GameTestSupport.waitFor(() -> pushServer.requests.size() == 2);
        GameTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The unregistered reply names this package.
        assertEquals(app.getPackageName(), runGcmService().getStringExtra("unregistered"));
        assertFalse(game.IsRegisterGCM());
    }

    @Test
    public void pushOpenedLaunchSendsReport() throws Exception {
        // These extras become qid and q_status in the report URL, as the expected GET below shows.
        Intent launch = new Intent(app, ClashofDesert.class).putExtra("", "q42").putExtra("status", "1");
        Robolectric.buildActivity(ClashofDesert.class, launch).setup();
        GameTestSupport.waitFor(() -> !pushServer.requests.isEmpty());
        // The report is a GET with both values in its query string.
        assertEquals("GET http://push.example/api/set_msg_opened.php?qid=q42&q_status=1 ", pushServer.requests.get(0));
    }
}
