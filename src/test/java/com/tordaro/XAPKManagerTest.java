/*
 * Tests XAPKManager's expansion-file handling. It covers the obb path under Android/obb, delivery
 * only when the file has the configured size, and MD5 validation that keeps a matching file but
 * deletes one that doesn't match and kills the process. It also covers the Wi-Fi check. init must
 * run with the activity before the path or any check is asked for.
 */
package com.tordaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.GameTestSupport;
import com.syvitia.android.clashofdesert.ClashofDesert;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class XAPKManagerTest {
    private ClashofDesert game;
    private File obb;

    @Before
    public void setUp() {
        GameTestSupport.clearPrinted();
        game = Robolectric.buildActivity(ClashofDesert.class).setup().get();
        XAPKManager.init(game);
        // The path is fixed after init, so every test writes to this one file.
        obb = new File(XAPKManager.getExpansionAPKFilePath());
    }

    /** Writes an expansion file of the configured 1024 bytes, each the byte given. */
    private void writeObb(int fill) throws Exception {
        obb.getParentFile().mkdirs();
        // 1024 bytes is the configured size that the delivery check expects.
        byte[] data = new byte[1024];
        Arrays.fill(data, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(data);
        }
    }

    @Test
    public void deliveredOnlyWithFileOfConfiguredSize() throws Exception {
        // The file is named main, then version 1, then the package name, inside that package's obb
        // directory.
        assertTrue(obb.getPath().endsWith("/Android/obb/com.syvitia.android.clashofdesert/main.1.com.syvitia.android.clashofdesert.obb"));
        assertFalse(XAPKManager.expansionFilesDelivered());
        writeObb(0);
        assertTrue(XAPKManager.expansionFilesDelivered());
        // Checking delivery also prints the main OBB path.
        assertTrue(GameTestSupport.printed().contains("Cocos2dxHelper: main OBB " + obb.getPath()));
    }

    @Test
    public void validationKeepsMatchingFileAndDeletesOtherAndKillsGame() throws Exception {
        writeObb(0);
        XAPKManager.validateXAPKZipFiles();
        // Validation runs off the test thread, and its log line shows the check has finished.
        GameTestSupport.waitForPrinted("CheckMD5 check:");
        assertTrue(XAPKManager.CheckMD5(obb.getPath(), "0F343B0931126A20F133D67C2B018A3B"));
        assertTrue(obb.exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A file of the same size but other content passes the size check and fails MD5, so
        // validation deletes it and kills the process.
        writeObb(1);
        XAPKManager.validateXAPKZipFiles();
        GameTestSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(obb.exists());
    }

    @Test
    public void wifiActiveNeedsWifiOnAndAnAddress() throws Exception {
        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        // With Wi-Fi enabled but no address set, it still counts as inactive.
        assertFalse(XAPKManager.isWiFiActive(game));
        // Once an address is set, the same enabled Wi-Fi counts as active.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.7"));
        assertTrue(XAPKManager.isWiFiActive(game));
        // Disabling Wi-Fi makes it inactive even though the address is kept.
        wifi.setWifiEnabled(false);
        assertFalse(XAPKManager.isWiFiActive(game));
    }
}
