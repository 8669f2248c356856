/*
 * Stops playback and the service for its start id only when nothing is playing, playback wasn't
 * paused by focus loss, no client is using the service and no track-end message is pending.
 */
package com.zaltatro.framework.player;

import android.os.Handler;
import android.os.Message;

/**
 * 服务自停止。
 */
class StopSelfHandler extends Handler {
	final MediaPlaybackService service;

	StopSelfHandler(final MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!service.isPlaying() && !service.pausedByFocusLoss && !service.serviceInUse && !service.playerHandler.hasMessages(1)) {
			service.stop(true);
			service.stopSelf(service.serviceStartId);
		}
	}
}
