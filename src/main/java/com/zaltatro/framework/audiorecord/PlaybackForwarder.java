/*
 * Adapts playback events into RecordListener calls and keeps AudioRecorder.paused in step, which
 * decides whether the next play resumes the queue or re-reads the file.
 */
package com.zaltatro.framework.audiorecord;

class PlaybackForwarder implements PlaybackThread.PlaybackListener {

    final AudioRecorder recorder;

    PlaybackForwarder(AudioRecorder audiocard) {
        recorder = audiocard;
    }

    public void onPlaybackStart() {

    }

    public void onPlaybackComplete() {
        recorder.paused = false;
        if (recorder.listener != null) {
            recorder.listener.onPlayStopped();
        }
    }

    public void onPlaybackPosition(float duration) {
        if (recorder.listener != null) {
            recorder.listener.onPlaybackProgress(duration);
        }
    }

    /**
     * Playback stopped short, so it is marked paused for play to resume. If nothing is left in the
     * queue there is nothing to resume, so paused is cleared and the listener gets onPlayStopped
     * after onPlayPaused.
     */
    public void onPlaybackIncomplete() {
        if (recorder.listener != null) {
            recorder.listener.onPlayPaused();
        }
        recorder.paused = true;
        if (recorder.getPlayQueueSize() == 0) {
            recorder.paused = false;
            if (recorder.listener != null) {
                recorder.listener.onPlayStopped();
            }
        }
    }

}
