/*
 * Turns RecordThread's capture callbacks into AudioRecorder state and RecordListener events.
 * Chunks are gathered four at a time into the accumulator and queued for Mp3Writer. On stop, any
 * partial block is queued and the writer is told to finish. The pause and duration outcomes set
 * flags that WriteForwarder reads once writing ends, and cancel deletes both output files.
 */
package com.zaltatro.framework.audiorecord;

import com.zaltatro.community.util.FileUtils;

class RecordForwarder implements RecordThread.CaptureListener {

    final AudioRecorder recorder;

    RecordForwarder(AudioRecorder audiocard) {
        recorder = audiocard;
    }

    public void onError() {
        if (recorder.listener != null) {
            recorder.listener.onRecordError();
        }
    }


    public void onStart() {
        // Runs before capture begins, so counters and flags from an earlier recording do not carry
        // into this one.
        recorder.chunkCount = 0;
        recorder.bytesWritten = 0;
        recorder.accumulator = new short[AudioRecorder.bufferSize];
        recorder.captureFinished = false;
        recorder.durationReached = false;
    }

    public void onVolume(int volume) {
        if (recorder.listener != null) {
            recorder.listener.onVolume(volume);
        }
    }

    public void onFrame(short[] chunk) {
        recorder.chunkCount++;
        // Chunks land at consecutive offsets: with 512-sample chunks the four copies go to 0, 512,
        // 1024 and 1536, filling the 2048-sample block.
        System.arraycopy(chunk, 0, recorder.accumulator, (recorder.chunkCount - 1) * chunk.length, chunk.length);
        if (recorder.chunkCount == 4) {
            recorder.addRecordBuffer(recorder.accumulator);
            recorder.chunkCount = 0;
            recorder.accumulator = new short[AudioRecorder.bufferSize];
            // Adds samples, so a 2048-sample block adds 0.256 s at 8000 Hz.
            recorder.bytesWritten += AudioRecorder.bufferSize;
            if (recorder.listener != null) {
                recorder.durationSeconds = recorder.bytesWritten / 8000f;
                recorder.listener.onRecordProgress(recorder.durationSeconds);
            }
        }
    }

    /**
     * 录音停止后，将剩余数据处理
     */
    public void onStop() {
        if (recorder.chunkCount != 0) {
            // The whole block is queued, so the unfilled tail goes out as zeros and counts as a
            // full block.
            recorder.addRecordBuffer(recorder.accumulator);
            recorder.bytesWritten += AudioRecorder.bufferSize;
            if (recorder.listener != null) {
                recorder.durationSeconds = recorder.bytesWritten / 8000f;
                recorder.listener.onRecordProgress(recorder.durationSeconds);
            }
        }
        if (recorder.listener != null) {
            recorder.listener.onRecordStop();
        }
        // Set after the last block is queued; setting it first could let the writer see an empty
        // queue and quit before that block.
        Mp3Writer.finishRequested = true;

    }

    public void onPause() {
        // Reached when capture stopped after the minimum length; captureFinished makes
        // WriteForwarder report onPaused.
        recorder.paused = false;
        recorder.captureFinished = true;
    }

    public void onCancel() {
        recorder.paused = false;
        // file that has been recorded
        FileUtils.deleteRecursively(recorder.filePath);
        // Capture was shorter than the minimum, so both the PCM file and its .mp3 are removed.
        // RecordThread still calls onStop afterwards, so the writer finishes too.
        FileUtils.deleteRecursively(recorder.filePath + ".mp3"); // mp3
        // cancelled
        if (recorder.listener != null) {
            recorder.listener.onCancelled();
        }
    }

    public void onDurationReached() {
        recorder.durationReached = true;
    }

    public void onReadError() {
        if (recorder.listener != null) {
            recorder.listener.onReadError();
        }
    }

}
