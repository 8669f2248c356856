/*
 * Service-side player listener. Completion and player-death errors become message codes on
 * service.playerHandler, preparation broadcasts an async-open notice, and seek and buffering
 * events are ignored.
 */
package com.zaltatro.framework.player;

import android.util.Log;

import com.zaltatro.android.player.BasePlayer;

/**
 * 服务端播放器事件监听
 */
class ServicePlayerListener implements BasePlayer.PlayerListener {
	final MediaPlaybackService service;

	ServicePlayerListener(final MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void onCompletion(BasePlayer mp) {
		// The wake lock times out after 30000 ms. It keeps the device awake while code 1 moves to
		// the next track, and code 2, queued behind it, releases it.
		service.wakeLock.acquire(30 * 1000);
		service.playerHandler.sendEmptyMessage(1);
		service.playerHandler.sendEmptyMessage(2);
		service.onPlaybackCompleted();
	}

	@Override
	public void onPrepared(BasePlayer mp) {
		service.notifyChange("com.zaltatro.community.music.asyncopencomplete");
	}

	@Override
	public boolean onError(BasePlayer mp, int what, int extra) {
		switch (what) {
		case 1:
		case 100:
			// What 1 or 100 schedules code 3 after 2000 ms and reports the error as handled.
			service.playerHandler.sendMessageDelayed(service.playerHandler.obtainMessage(3), 2000);
			return true;
		default:
			Log.d("MultiPlayer", "Error: " + what + "," + extra);
			break;
		}
		return false;
	}

	@Override
	public void onSeekComplete(BasePlayer mp) {

	}

	@Override
	public void onBufferingUpdate(BasePlayer mp, int percent) {
	}

	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingEnd() {
	}

}
