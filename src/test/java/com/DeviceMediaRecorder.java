package com;

import android.media.MediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * A device's recorder (robolectric.properties): each step only in its state; stop writes a 5-byte
 * take; with fails set, start and stop fail (a busy microphone, no audio).
 */
@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {
    public static boolean fails;

    @Implementation
    protected void setAudioSource(int source) {
        need(STATE_INITIAL);
        super.setAudioSource(source);
    }

    @Implementation
    protected void start() {
        need(fails ? STATE_ERROR : STATE_PREPARED);
        super.start();
    }

    @Implementation
    protected void stop() {
        need(fails ? STATE_ERROR : STATE_RECORDING);
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), new byte[5]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        need(STATE_RECORDING);
        return 0;
    }

    private void need(int state) {
        if (getState() != state) {
            throw new IllegalStateException();
        }
    }
}
