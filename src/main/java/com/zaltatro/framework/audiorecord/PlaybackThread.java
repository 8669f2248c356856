/*
 * Plays queued sample blocks through a streaming AudioTrack at 8000 Hz mono 16-bit on its own
 * thread. Each run waits 500 ms, then writes blocks until the queue is empty or a stop is
 * requested, reporting position in seconds. At the end it reports complete or incomplete by
 * comparing bytes played with the total set through setTotalDuration.
 */
package com.zaltatro.framework.audiorecord;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 播放线程
 *
 */
class PlaybackThread implements Runnable {

    private AudioTrack audioTrack;
    private volatile boolean stopRequested;
    private short[] writeBuffer;
    private PlaybackListener callback;
    /**
     * Samples played since setTotalDuration; play does not reset it, so a resumed run continues
     * the count.
     */
    private long playedSamples;
    /**
     * Byte total of the span being played, compared with playedSamples * 2.
     */
    private long totalDuration;
    private AudioRecorder recorder;


    /*
     * Listener interface called by us from our internal callback to users
     */
    public interface PlaybackListener {

        void onPlaybackStart();

        void onPlaybackComplete();

        void onPlaybackPosition(float duration);

        void onPlaybackIncomplete();
    }



    /*
     * Receive the necessary callback targets
     */
    public PlaybackThread(AudioRecorder recorder, int trackBufferSize, int bufferSize) {
        this.recorder = recorder;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                    trackBufferSize, AudioTrack.MODE_STREAM);

        // Holds one queued block; blocks longer than bufferSize samples would not fit.
        writeBuffer = new short[bufferSize];
    }

    /*
     * Main thread
     */
    public void run() {
        // delay for buffer fill
        try {
            // An empty queue ends playback, so this head start lets FileFeeder queue blocks first.
            Thread.sleep(500);
        } catch (InterruptedException ex) {
        }
        play();
    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    public void play() {
        // Reset here, so only a requestStop made after this line ends the loop.
        stopRequested = false;
        audioTrack.play();
        if (callback != null) {
            callback.onPlaybackStart();
        }
        try {
            while (!stopRequested) {
                if (recorder.isPlayQueueEmpty()) {// 队列为空
                    break;
                } else {
                    long time1 = System.currentTimeMillis();
                    short[] temp = recorder.pollPlayBuffer();

                    if (temp != null) {
                        System.arraycopy(temp, 0, writeBuffer, 0, temp.length);
                        audioTrack.write(writeBuffer, 0, temp.length);

                        // convert the chunk offset to clock time and pass that
                        // along
                        // for callbacks later
                        if (callback != null) {
                            // Counted only when a callback is set; 12000 samples played gives 1.5
                            // s.
                            playedSamples += temp.length;
                            float sec = (float) playedSamples / 8000f;
                            callback.onPlaybackPosition(sec);
                        }
                    }
                    long time2 = System.currentTimeMillis();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                audioTrack.stop();
            } catch (Exception ex) {
            } finally {
                if (callback != null) {
                    // Compares bytes played with the span's byte total, so 8000 samples (16000
                    // bytes) against an endPos of 16000 counts as complete.
                    if (playedSamples * 2 >= totalDuration) {
                        callback.onPlaybackComplete();
                    } else {
                        callback.onPlaybackIncomplete();
                    }
                }
            }
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void setTotalDuration(long total) {
        playedSamples = 0;
        totalDuration = total;
    }
}
