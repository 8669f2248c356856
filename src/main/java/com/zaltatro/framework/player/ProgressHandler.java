/*
 * On code 0, sends the service's position and duration to every registered PlayStateListener, then
 * reposts code 0 after 100 ms while playing and not paused.
 */
package com.zaltatro.framework.player;

import android.os.Handler;
import android.os.Message;

/**
 * 播放进度Handler。
 */
class ProgressHandler extends Handler {
	final MediaPlaybackService service;

	ProgressHandler(final MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any exception, including a RemoteException from one listener, skips the repost and ends
		// polling until code 0 is sent again.
		try {
			switch (msg.what) {
			case 0: // progress update
				if (service.isPlaying() && !service.progressPaused) {
					for (PlayStateListener msl : service.playStateListeners) {
						msl.onProgress(service.position(), service.duration());
					}
					sendEmptyMessageDelayed(0, 100);
				}
				break;
			}
		} catch (Exception e) {
		}
	}
}
