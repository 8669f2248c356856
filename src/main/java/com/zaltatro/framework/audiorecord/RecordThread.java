/*
 * Captures microphone audio at 8000 Hz mono 16-bit in fixed chunks on its own thread. It passes
 * each chunk's peak level to a CaptureListener and, while the pausing flag is set, the chunk
 * itself. Capture ends on request, on a read error or at the frame limit. The finally block then
 * reports one of read error, duration reached, pause or cancel, followed by onStop, and resets the
 * flags so the next run needs requestPause again.
 */
package com.zaltatro.framework.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.zaltatro.framework.component.log.VoiceLog;

/**
 * 录制线程
 *
 */
class RecordThread implements Runnable {

    private AudioRecord audioRecord;
    private boolean recording;
    private volatile boolean stopRequested;
    /**
     * Frames are counted and delivered only while this is true; requestPause sets it and the end
     * of each run clears it.
     */
    private volatile boolean pausing = false;
    private int durationSeconds;
    private int pauseSeconds;
    private int chunkSize;
    private int bufferBytes;
    private int framesRecorded;
    private int targetFrames;
    private int pauseFrames;
    private short[] buffer;
    private CaptureListener listener;




    /*
     * Listener interface called by us from inside the recording thread to talk
     * to the outside world
     */
    public interface CaptureListener {

        void onError();

        void onVolume(int volume);

        void onFrame(short[] chunk);

        void onStart();

        void onStop();

        void onPause();

        void onCancel();

        void onDurationReached();

        void onReadError();
    }

    /*
     * @param bufferSize size of the capture buffer in bytes
     */
    public RecordThread(int bufferSize) {

        // The chunk is half the byte buffer in samples, capped at 512: 640 bytes gives 320, and
        // 2048 bytes gives 512.
        if ((bufferSize / 2) > 512) {
            chunkSize = 512;
        } else {
            chunkSize = bufferSize / 2;
        }

        buffer = new short[chunkSize];
        bufferBytes = bufferSize;
        VoiceLog.logDebugWithTag("333", "录音对象创建");
        audioRecord = new AudioRecord(AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                      bufferSize);
    }

    public void setPauseSeconds(int seconds) {
        pauseSeconds = seconds;
    }


    public void setDurationSeconds(int seconds) {
        durationSeconds = seconds;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    /*
     * This thread primarily does the work of capturing audio frames from the
     * audio hardware
     */
    public void run() {
        recordLoop();
    }

    public void recordLoop() {

        recording = true;
        stopRequested = false;

        if (durationSeconds == 0) {
            // 0 means a 60-second default, since 480000 = 60 * 8000 samples. With 512-sample
            // chunks, 60 s gives 937 chunks, the integer division dropping the half chunk.
            targetFrames = 480000 / chunkSize;
        } else {
            targetFrames = durationSeconds * 8000 / chunkSize;
        }

        if (pauseSeconds == 0) {
            pauseFrames = 0;
        } else {
            // Minimum chunks for a kept recording: 2 s with 512-sample chunks is 16000 / 512 = 31.
            // Zero means no minimum, so a run is never cancelled.
            pauseFrames = pauseSeconds * 8000 / chunkSize;
        }

        try {
            // The return still runs the finally block, so onError is followed by the outcome
            // callbacks and onStop; onCancel is the outcome when a minimum is set.
            if ((audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) && (listener != null)) {
                listener.onError();
                return;
            }
            if (listener != null) {
                listener.onStart();
            }
            audioRecord.startRecording();

            // framesRecorded is reset at the end of each run, so a fresh run starts from 0.
            while (!(stopRequested || (framesRecorded >= targetFrames))) {
                // A zero or negative read ends the loop and marks the run as a read error.
                if (audioRecord.read(buffer, 0, buffer.length) <= 0) {
                    // 遇到错误，退出循环
                    stopRequested = true;
                    recording = false;
                }
                // Levels are reported for every read, even when frames are not delivered.
                int volume = PcmUtils.peakAmplitude(buffer, buffer.length);
                if (listener != null)
                    listener.onVolume(volume);

                if (pausing) {
                    // The same buffer array is passed on every call, so listeners must copy it
                    // before the next read.
                    framesRecorded++;
                    if (listener != null)
                        listener.onFrame(buffer);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            // The order of tests sets priority: a read error wins over the limit, and the limit
            // over the minimum-length check.
            if (!recording) {
                // 读取错误
                if (listener != null) {
                    listener.onReadError();
                }
            } else if (framesRecorded >= targetFrames) {
                // 达到录制时长
                if (listener != null) {
                    listener.onDurationReached();
                }
            } else if (framesRecorded >= pauseFrames) {
                // 暂停
                if (listener != null) {
                    listener.onPause();
                }
            } else {
                // 取消录制
                if (listener != null) {
                    listener.onCancel();
                }
            }
            if (listener != null) {
                listener.onStop();
            }
            // Leaves the thread stopped and unarmed, so start3 must call requestPause before the
            // next run.
            stopRequested = true;
            pausing = false;
            framesRecorded = 0;
        }

    }

    public void requestPause() {
        pausing = true;
    }

    public void requestStop() {
        stopRequested = true;
    }

    /**
     * A second call finds audioRecord null and does nothing; errors from stop and release are
     * ignored.
     */
    public synchronized void release() {
        stopRequested = true;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception ex) {
            }
            try {
                audioRecord.release();
            } catch (Exception ex) {
            }
            audioRecord = null;
            VoiceLog.logDebugWithTag("333", "录音资源释放");
        }

    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }
}
