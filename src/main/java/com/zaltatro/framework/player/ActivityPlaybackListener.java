/*
 * Reflects playback callbacks in the owning activity's views. The start and progress callbacks set
 * the status text to "buffering" and then "playing", progress and pause switch the play/pause
 * button label, and the remaining callbacks do nothing.
 */
package com.zaltatro.framework.player;

import android.os.IBinder;

import com.zaltatro.framework.component.log.VoiceLog;

class ActivityPlaybackListener implements PlayStateListener {

	/**
	 * Activity whose statusView and playPauseView each callback writes to; it is set once in the
	 * constructor.
	 */
	final PlaybackFragmentActivity activity;

	ActivityPlaybackListener(PlaybackFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public IBinder asBinder() {
		return null;
	};

	@Override
	public void onStart() {
		VoiceLog.logDebugWithTag("111", "onStart.");
		activity.statusView.setText("开始缓冲...");
	}

	@Override
	public void onProgress(final long position, final long max) {
		// position and max are ignored, so every progress tick resets the status to "playing" and
		// the button to "pause".
		VoiceLog.logDebugWithTag("111", "onPlaying.");
		activity.statusView.setText("正在播放...");
		activity.playPauseView.setText("暂停");
	}

	@Override
	public void onPause() {
		VoiceLog.logDebugWithTag("111", "onPause.");
		// Only the button label changes to "play"; the status text keeps its last value.
		activity.playPauseView.setText("播放");
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onResume() {

	}

	@Override
	public String getTrackName() {
		return null;
	}
}
