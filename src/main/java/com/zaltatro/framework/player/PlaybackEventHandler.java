/*
 * Acts on four message codes from the service's queue: track end, wake-lock release, player death
 * and a stepwise fade-in.
 */
package com.zaltatro.framework.player;

import android.os.Handler;
import android.os.Message;

/**
 * 播放Handler。
 */
class PlaybackEventHandler extends Handler {
	final MediaPlaybackService service;
	float fadeVolume = 1f;

	PlaybackEventHandler(final MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: // track ended
			// Single repeat restarts the same track. Otherwise it advances, unless oneShot is set,
			// in which case it broadcasts completion and clears isSupposedToBePlaying.
			if (service.repeatMode == PlayMode.REPEAT_SINGLE) {
				service.seek(0);
				service.play();
			} else if (!service.oneShot) {
				service.next(false);
			} else {
				service.notifyChange("com.zaltatro.community.music.playbackcomplete");
				service.isSupposedToBePlaying = false;
			}
			break;
		case 2: // release wake lock
			service.wakeLock.release();
			break;
		case 3: // player died
			// Posted two seconds after a what 1 or 100 error. It skips ahead if playback was
			// expected, otherwise it reopens the current track.
			if (service.isSupposedToBePlaying) {
				service.next(true);
			} else {
				service.openCurrent();
			}
			break;
		case 4: // fade in
			// The first message starts at volume 0, then each one raises it by 0.01 every 10 ms.
			// That is about 100 steps to full volume; the clamp to 1.0 absorbs float rounding.
			if (!service.isPlaying()) {
				fadeVolume = 0.0f;
				service.player.setVolume(fadeVolume);
				service.play();
				service.playerHandler.sendEmptyMessageDelayed(4, 10);
			} else {
				fadeVolume += 0.01f;
				if (fadeVolume < 1.0f) {
					service.playerHandler.sendEmptyMessageDelayed(4, 10);
				} else {
					fadeVolume = 1.0f;
				}
				service.player.setVolume(fadeVolume);
			}
			break;
		}
	}
}
