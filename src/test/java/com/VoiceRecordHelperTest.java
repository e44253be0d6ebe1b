/*
 * Robolectric tests that drive VoiceRecordHelper's recording and playback. They check which native
 * callbacks reach the game by reading "game: " lines from the output that GameTestSupport
 * captures. The recorder's behavior comes from DeviceMediaRecorder, whose fails flag makes start
 * and stop throw.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.syvitia.android.clashofdesert.ClashofDesert;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordHelperTest {
    /**
     * The helper is a shared singleton, so its state can carry over from one test to the next;
     * setUp resets only the printed output, the fails flag and the storage state.
     */
    private final VoiceRecordHelper voice = VoiceRecordHelper.getInstance();

    @Before
    public void setUp() {
        GameTestSupport.clearPrinted();
        // The flag is static, so a test that leaves it set would otherwise break the tests after
        // it.
        DeviceMediaRecorder.fails = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test runs against a newly created and resumed ClashofDesert activity.
        Robolectric.buildActivity(ClashofDesert.class).setup();
    }

    @Test
    public void recordingReportsVolumeAndSendsTake() throws Exception {
        voice.startRecord();
        voice.pauseRecord();
        voice.restartRecord();
        // At least one volume report is expected after the pause and restart, before the take
        // ends.
        GameTestSupport.waitForPrinted("game: PassVolume ");
        voice.endRecord(0);
        // The 5 matches the five bytes that DeviceMediaRecorder.stop writes as the take.
        GameTestSupport.waitForPrinted("game: SendVoiceData 5 0");
    }

    @Test
    public void failedStartOrStopSendsNothingAndNextTakeWorks() throws Exception {
        // With fails set, the recorder's start throws; the helper is expected to survive it, so
        // the next start can record.
        DeviceMediaRecorder.fails = true;
        voice.startRecord();
        DeviceMediaRecorder.fails = false;
        voice.startRecord();
        GameTestSupport.waitForPrinted("game: PassVolume ");
        DeviceMediaRecorder.fails = true;
        voice.endRecord(0);
        DeviceMediaRecorder.fails = false;
        // Checked at once, with no wait: the failed stop must not send the take.
        assertFalse(GameTestSupport.printed().contains("SendVoiceData"));
        voice.startRecord();
        voice.endRecord(0);
        GameTestSupport.waitForPrinted("game: SendVoiceData 5 0");
    }

    @Test
    public void cancelledTakeAndUnmountedStorageSendNothing() throws Exception {
        voice.startRecord();
        // endRecord(1) is expected to drop the take. With storage unmounted, the next take must
        // not be sent either.
        voice.endRecord(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        voice.startRecord();
        voice.endRecord(0);
        assertFalse(GameTestSupport.printed().contains("SendVoiceData"));
    }

    @Test
    public void playbackEndReachesGame() throws Exception {
        String path = Environment.getExternalStorageDirectory() + "/voice.3gp";
        // Gives the file a 1500 ms duration, so running the main looper 1600 ms ahead lets
        // playback complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        voice.playVoiceFile(new byte[] {9, 8, 7, 6}, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        GameTestSupport.waitForPrinted("game: PlayVoiceEndCallback");
        // The file holds exactly the 3 bytes passed as the length, not all four bytes of the
        // array.
        assertEquals(3, new File(path).length());
    }
}
