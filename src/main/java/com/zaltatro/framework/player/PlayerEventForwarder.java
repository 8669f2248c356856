/*
 * MultiPlayer installs this listener on every BasePlayer it creates. Each event goes to
 * MultiPlayer.callback when one is set, so the outer listener can change without touching the
 * player. Errors with what 1 or 100 also tear down the player and build a fresh one before
 * forwarding.
 */
package com.zaltatro.framework.player;

import com.zaltatro.android.player.BasePlayer;
import com.zaltatro.framework.component.log.VoiceLog;

class PlayerEventForwarder implements BasePlayer.PlayerListener {
	final MultiPlayer multiPlayer;

	PlayerEventForwarder(MultiPlayer multiPlayer) {
		this.multiPlayer = multiPlayer;
	}

	@Override
	public void onCompletion(BasePlayer mp) {
		if (multiPlayer.callback != null) {
			multiPlayer.callback.onCompletion(mp);
		}
	}

	@Override
	public void onPrepared(BasePlayer mp) {
		if (multiPlayer.callback != null) {
			multiPlayer.callback.onPrepared(mp);
		}
	}

	@Override
	public boolean onError(BasePlayer mp, int what, int extra) {
		// For 1 and 100, releasePlayer also resets, which cancels the current download and clears
		// currentFile and the counters. createPlayer then replaces the field. The callback still
		// receives the original mp, and true marks the error handled.
		switch (what) {
		case 1:
		case 100:
			multiPlayer.playerReady = false;
			multiPlayer.releasePlayer();
			multiPlayer.player = multiPlayer.createPlayer(multiPlayer.context);
			if (multiPlayer.callback != null) {
				multiPlayer.callback.onError(mp, what, extra);
			}
			return true;
		// Other codes are logged and forwarded. Returning false leaves them unhandled for the
		// player.
		default:
			VoiceLog.logDebugWithTag("MultiPlayer", "Error: " + what + ","
					+ extra);
			if (multiPlayer.callback != null) {
				multiPlayer.callback.onError(mp, what, extra);
			}
			break;
		}
		return false;
	}

	@Override
	public void onSeekComplete(BasePlayer mp) {
		if (multiPlayer.callback != null) {
			multiPlayer.callback.onSeekComplete(mp);
		}
	}

	@Override
	public void onBufferingUpdate(BasePlayer mp, int percent) {
		if (multiPlayer.callback != null) {
			multiPlayer.callback.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void onBufferingStart() {
		if (multiPlayer.callback != null) {
			multiPlayer.callback.onBufferingStart();
		}
		VoiceLog.logDebugWithTag("MultiPlayer", "onBufferNotEnoughPause");
	}

	@Override
	public void onBufferingEnd() {
		if (multiPlayer.callback != null) {
			multiPlayer.callback.onBufferingEnd();
		}
		VoiceLog.logDebugWithTag("MultiPlayer", "onBufferEnoughStart");
	}
}
