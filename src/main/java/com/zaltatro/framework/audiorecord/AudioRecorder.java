/*
 * Coordinates microphone capture, file writing and playback of 8000 Hz mono 16-bit audio. A
 * RecordThread fills the record queue through RecordForwarder in blocks of four chunks, and an
 * Mp3Writer thread drains that queue into a raw PCM file and an .mp3 file beside it. For playback,
 * a FileFeeder reads the PCM file into the play queue and a PlaybackThread drains it into an
 * AudioTrack. The forwarder objects turn each thread's callbacks into calls on the shared
 * RecordListener. They also update the flags kept here, which the other classes read and write
 * directly.
 */
package com.zaltatro.framework.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.zaltatro.framework.component.log.VoiceLog;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioRecorder {
    /**
     * Samples per queued block, which is four capture chunks. It is static so RecordForwarder can
     * size its accumulator from it, and each new AudioRecorder overwrites it.
     */
    public static int bufferSize;
    /**
     * Samples in one capture chunk; FileFeeder sizes its reads from it so each play block matches
     * bufferSize samples.
     */
    public int captureBufferSize;

    private RecordThread recorder;
    /**
     * Running count of samples, not bytes, queued for writing; it grows by bufferSize per block,
     * and dividing by 8000 gives recorded seconds.
     */
    long bytesWritten;
    private Mp3Writer writer;
    /**
     * Block being filled by RecordForwarder.onFrame; it is replaced with a new array once queued,
     * because the queued array then belongs to the writer.
     */
    short[] accumulator;
    int chunkCount = 0;
    /**
     * Set when capture was stopped after the minimum length; WriteForwarder then reports onPaused
     * once the files are closed.
     */
    boolean captureFinished;
    /**
     * Set when the duration limit ended capture; WriteForwarder then reports onCompleted.
     */
    boolean durationReached;
    private PlaybackThread player;
    private LinkedBlockingQueue recordQueue;
    private LinkedBlockingQueue playQueue;
    RecordListener listener;
    String filePath;
    /**
     * True when playback stopped with blocks still queued, so the next play resumes from the queue
     * instead of re-reading the file.
     */
    boolean paused;

    private RecordThread.CaptureListener captureListener = new RecordForwarder(this);
    private Mp3Writer.WriterListener writerListener = new WriteForwarder(this);
    private PlaybackThread.PlaybackListener playbackListener = new PlaybackForwarder(this);


    public AudioRecorder() {

        paused = false;
        recordQueue = new LinkedBlockingQueue();
        playQueue = new LinkedBlockingQueue();

        // Both threads use mono 16-bit PCM at 8000 Hz.
        int recordMinBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int playMinBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // Chunk size is half the minimum buffer in samples, capped at 512. With a 512-sample
        // chunk, a 60 s limit allows 60*8000/512 = 937 chunks, and a 2 s pause setting makes
        // captures shorter than 31 chunks count as cancelled.
        recorder = new RecordThread(recordMinBufferSize);
        recorder.setPauseSeconds(2* 1);
        recorder.setDurationSeconds(60);
        captureBufferSize = recorder.getChunkSize();
        bufferSize = recorder.getChunkSize()* 4;
        // The track buffer is at least the platform minimum, and the write buffer holds exactly
        // one queued block, the largest block FileFeeder produces.
        player = new PlaybackThread(this, Math.max(bufferSize, playMinBufferSize), bufferSize);

        recorder.setListener(captureListener);
        player.setCallback(playbackListener);

    }

    /**
     * Order matters here. The writer must exist before capture starts queueing, and requestPause
     * must come before the thread runs, because RecordThread only delivers frames while that flag
     * is set and clears it when each capture ends.
     */
    public synchronized void start3(String audioPath) {
        this.setFilePath(audioPath);
        writer = new Mp3Writer(this, getFilePath(), writerListener);
        recorder.requestPause();
        new Thread(recorder).start();// 启动捕获线程
        new Thread(writer).start();// 启动写文件线程

    }

    /**
     * Capture ends after the current read, and RecordThread then picks the pause, cancel or
     * duration outcome from how many chunks were delivered.
     */
    public void stop() {
        recorder.requestStop();
    }

    /**
     * startPos bytes of the PCM file are skipped, and reading stops once at least endPos bytes
     * have been queued. endPos is also the byte total that decides whether playback counts as
     * complete.
     */
    public void play(long startPos, long endPos) {
        VoiceLog.logDebugWithTag("333", "isPause=" + paused);
        // When paused, the player restarts on what is left in the queue and keeps its played
        // count, so progress continues from where it stopped.
        if (paused) {
            new Thread(player).start();
        } else {
            FileFeeder feeder = new FileFeeder(this, getFilePath(), captureBufferSize, startPos, endPos);
            new Thread(feeder).start();
            // Resets the played-sample count before the player starts; the player's 500 ms sleep
            // gives the feeder time to fill the queue.
            player.setTotalDuration(endPos);
            new Thread(player).start();
        }
    }

    /*
     * Begin queue method
     */
    public synchronized void addRecordBuffer(short[] buffer) {
        // The queues are unbounded, so put does not wait in practice. These methods synchronize on
        // this recorder, which the capture, writer, feeder and player threads share.
        try {
            recordQueue.put(buffer);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the queue is empty rather than waiting; callers sleep or stop on null.
     */
    public synchronized short[] pollRecordBuffer() {
        return (short[]) recordQueue.poll();
    }

    public synchronized boolean isRecordQueueEmpty() {
        return recordQueue.size() == 0;
    }

    public synchronized int getPlayQueueSize() {
        return playQueue.size();
    }

    public synchronized void addPlayBuffer(short[] buffer) {
        try {
            playQueue.put(buffer);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized short[] pollPlayBuffer() {
        return (short[]) playQueue.poll();
    }

    public synchronized boolean isPlayQueueEmpty() {
        return playQueue.size() == 0;
    }

    public synchronized void clearPlayQueue() {
        playQueue.clear();
    }

    /**
     * With flag true, the queue and paused state are dropped, so the next play re-reads the file.
     * With false, the queue is kept and PlaybackForwarder marks playback paused if blocks remain.
     */
    public void stopPlayback(boolean flag) {
        if (flag) {
            paused = false;
            clearPlayQueue();
        }
        player.requestStop();
    }

    /**
     * The queue is cleared first, so the player ends on an empty queue and PlaybackForwarder
     * leaves paused cleared.
     */
    public void discardPlayback() {
        clearPlayQueue();
        player.requestStop();
    }

    /**
     * RecordThread discards its AudioRecord here and creates no other.
     */
    public void releaseAll() {
        recorder.release();
        clearPlayQueue();
        player.requestStop();
    }

    /*
     * We listen for important events in the recording thread and pass them on in
     * some manner to our UI user.
     */

    public interface RecordListener {

        /**
         * Receives the peak absolute sample of the latest chunk, from 0 to 32768.
         */
        void onVolume(int position);
        /**
         * Receives seconds of audio queued, computed from samples at 8000 Hz.
         */
        void onRecordProgress(float duration);
        /**
         * Receives the cumulative count of PCM bytes written to the file.
         */
        void onWriteProgress(long duration);
        void onRecordStop();
        void onRecordError();
        void onReadError();
        void onPaused();
        void onCancelled();
        void onCompleted();
        void onPlaybackProgress(float duration);
        void onPlayStopped();
        void onPlayPaused();
    }

    /*
     * Getters and setters
     */
    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Last recorded length in seconds, set by RecordForwarder.
     */
    float durationSeconds = 0;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

}
