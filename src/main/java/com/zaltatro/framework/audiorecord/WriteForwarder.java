/*
 * Forwards Mp3Writer progress to the RecordListener. Once writing ends, it reports onPaused or
 * onCompleted according to the flag RecordForwarder set when capture ended.
 */
package com.zaltatro.framework.audiorecord;

import com.zaltatro.framework.component.log.VoiceLog;

class WriteForwarder implements Mp3Writer.WriterListener {

    final AudioRecorder recorder;

    WriteForwarder(AudioRecorder audiocard) {
        recorder = audiocard;
    }

    @Override
    public void onWriteProgress(long duration) {
        if (recorder.listener != null) {
            recorder.listener.onWriteProgress(duration);
        }
    }

    @Override
    public void onWriteFinished() {
        // Neither flag is set after a cancel or read error, so those runs get no event here;
        // RecordForwarder.onStart clears both.
        if (recorder.listener != null && recorder.captureFinished) {
            recorder.listener.onPaused();
        }
        if (recorder.listener != null && recorder.durationReached) {
            recorder.listener.onCompleted();
        }

        VoiceLog.logDebugWithTag("333", "写完成");
    }
}
