/*
 * Turns broadcast intents into calls on the playback service. Each case matches either a "command"
 * string extra or a full action name, for next, previous, toggle-pause and pause; "stop" is
 * matched only by the extra.
 */
package com.zaltatro.framework.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 播放控制命令接收器。
 */
class MediaCommandReceiver extends BroadcastReceiver {
	final MediaPlaybackService service;

	MediaCommandReceiver(final MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		String command = intent.getStringExtra("command");
		// User-driven skips pass true here, while the track-end path in PlaybackEventHandler
		// passes false.
		if ("next".equals(command) || "com.zaltatro.community.music.musicservicecommand.next".equals(action)) {
			service.next(true);
		} else if ("previous".equals(command) || "com.zaltatro.community.music.musicservicecommand.previous".equals(action)) {
			service.prev();
		} else if ("togglepause".equals(command) || "com.zaltatro.community.music.musicservicecommand.togglepause".equals(action)) {
			if (service.isPlaying()) {
				service.pause();
				// Clearing pausedByFocusLoss after a user pause lets StopSelfHandler stop the idle
				// service, which it refuses to do while this flag is set.
				service.pausedByFocusLoss = false;
			} else {
				service.play();
			}
		} else if ("pause".equals(command) || "com.zaltatro.community.music.musicservicecommand.pause".equals(action)) {
			service.pause();
			service.pausedByFocusLoss = false;
		} else if ("stop".equals(command)) {
			service.pause();
			service.pausedByFocusLoss = false;
			// "stop" does not stop the service: it pauses, clears the focus-loss flag and rewinds
			// to position 0.
			service.seek(0);
		}
	}
}
