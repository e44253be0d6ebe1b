/*
 * Checks the native-library size check: one large .so in the app's lib directory is let through,
 * but a second one makes the game kill its own process.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertFalse;

import android.os.Process;

import com.GameTestSupport;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LibraryChecksTest {

    private static void library(File dir, String name) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
            // setLength gives the file its 4,000,000-byte size without writing any data.
            file.setLength(4000000);
        }
    }

    @Test
    public void secondOversizedLibraryKillsGame() throws Exception {
        ClashofDesert game = Robolectric.buildActivity(ClashofDesert.class).setup().get();
        File lib = new File(game.getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        library(lib, "libgame.so");
        // RestSoList rescans the lib directory, and CheckFunc then runs the check.
        ClashofDesert.RestSoList();
        ClashofDesert.CheckFunc();
        // Gives the check time to act before the test asserts the process survived.
        Thread.sleep(100);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        library(lib, "libinjected.so");
        ClashofDesert.RestSoList();
        // The kill happens off the test thread, so it is waited for.
        GameTestSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
