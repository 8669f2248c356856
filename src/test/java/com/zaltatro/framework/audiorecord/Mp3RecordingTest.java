/*
 * Records through AudioRecorder while ShadowAudioRecord feeds it a generated tone, waits for the
 * recorder's completion callback, and checks the size and first frame header of the MP3 written
 * next to the given path. A dynamic proxy stands in for the listener, and a latch lets the test
 * block until the recorder reports completion.
 */
package com.zaltatro.framework.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Mp3RecordingTest {

    /** A recording (a 440 Hz tone from the host's microphone) is written as an 8 kHz mono MP3. */
    @Test
    public void recordingIsEncodedToMp3() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // t counts samples across reads, so the tone keeps its phase from one buffer to the
            // next.
            int t;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int n = 0; n < size; n++, t++) {
                    // At 8000 samples a second, sample t falls at t/8000 s; an amplitude of 8000
                    // stays well inside the short range.
                    buffer[offset + n] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
                }
                return size;
            }
        });
        final CountDownLatch completed = new CountDownLatch(1);
        AudioRecorder recorder = new AudioRecorder();
        recorder.setListener((AudioRecorder.RecordListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AudioRecorder.RecordListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCompleted")) {
                        completed.countDown();
                    }
                    return null;
                }));
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice");

        recorder.start3(pcm.getPath());
        assertTrue(completed.await(30, TimeUnit.SECONDS));

        // 60 s at 8 kbit/s; frame header: MPEG 2.5 layer III, 8 kbit/s, 8 kHz, mono
        byte[] mp3 = Files.readAllBytes(new File(pcm.getPath() + ".mp3").toPath());
        // 60 s at 8 kbit/s is 8000 × 60 / 8 = 60000 bytes, so the check allows about 5000 bytes
        // either way.
        assertTrue(mp3.length > 55000 && mp3.length < 65000);
        assertEquals(0xFF, mp3[0] & 0xFF);
        // The masks drop the header bits that may vary: the protection bit here, the padding and
        // private bits in the next byte, and all but the channel mode in the last.
        assertEquals(0xE2, mp3[1] & 0xFE);
        assertEquals(0x18, mp3[2] & 0xFC);
        assertEquals(0xC0, mp3[3] & 0xC0);
    }
}
