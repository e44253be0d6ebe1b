/*
 * Checks what launching the game sets up: device fields kept as static state on ClashofDesert, a
 * splash shown over a hidden web panel until its animation ends, game init, a watchdog thread and
 * the crash handler. The second test checks that CrashHandler writes a report whose name starts
 * with crash- into the files directory. It also checks that the error is passed on to the handler
 * installed before it.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.CrashHandler;
import com.GameTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchFillsDeviceFieldsShowsSplashAndInitsGame() throws Exception {
        GameTestSupport.clearPrinted();
        // Only create() runs here, so the splash and panel are checked before the activity is
        // shown.
        ActivityController<ClashofDesert> controller = Robolectric.buildActivity(ClashofDesert.class).create();
        ClashofDesert game = controller.get();
        // The static fields are read right after create, and any that is still null fails this
        // loop.
        for (String field : new String[] {ClashofDesert.tz, ClashofDesert.country, ClashofDesert.imei, ClashofDesert.serialId,
                ClashofDesert.wifiAddress, ClashofDesert.mobileModel, ClashofDesert.mobileFactory, ClashofDesert.operatorCode,
                ClashofDesert.operatorName, ClashofDesert.mobileNum, ClashofDesert.androidId, ClashofDesert.language}) {
            assertNotNull(field);
        }
        assertEquals(Build.VERSION.RELEASE, ClashofDesert.osVersion);
        assertEquals(Build.MODEL, ClashofDesert.mobileModel);

        ViewGroup content = game.findViewById(android.R.id.content);
        // The content view's second child holds the splash as its first child, and its third child
        // is the web panel. These indexes follow the layout the activity builds.
        View splash = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        View webPanel = content.getChildAt(2);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.GONE, webPanel.getVisibility());
        // Shown, the splash's animation runs its 4 s and the splash hides.
        controller.start().resume().visible();
        // 4100 ms covers the 4 s animation plus a margin, so its end callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        GameTestSupport.waitForPrinted("game: DoInit");
        assertEquals(View.GONE, splash.getVisibility());

        // The advertising id arrives off the main thread, so the test waits for it.
        GameTestSupport.waitFor(() -> ClashofDesert.advertisingId != null);
        // The watchdog is found as a live thread whose class is nested in ClashofDesert.
        assertTrue("library watchdog runs", Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().startsWith(ClashofDesert.class.getName() + "$")));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("1.0", com.InvokeHelper.GetGameVersion());
    }

    @Test
    public void crashIsKeptInFilesAndHandedOn() throws Exception {
        ClashofDesert game = Robolectric.buildActivity(ClashofDesert.class).setup().get();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before init, so that CrashHandler takes it up as the earlier handler to pass
        // errors on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        CrashHandler.getInstance().init(game);
        RuntimeException crash = new RuntimeException("sandstorm");
        // Calling the default handler directly, instead of throwing, keeps the test thread alive.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Arrays.asList(crash), handedOn);
        File[] reports = game.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        // The first file named with the crash- prefix must hold the exception's class and message.
        assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("RuntimeException: sandstorm"));
    }
}
