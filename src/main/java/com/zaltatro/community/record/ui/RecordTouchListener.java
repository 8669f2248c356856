/*
 * Touch handler on the record button. A press stops other audio, discards playback and resets the
 * voice view before calling onRecordEnd. A release or cancel calls onRecordAbort and queues
 * message 109 after 1 ms.
 */
package com.zaltatro.community.record.ui;

import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.player.MusicUtils;

class RecordTouchListener implements View.OnTouchListener {

	final BaseRecordFragmentActivity activity;

	RecordTouchListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A press clears mWarnShown. A release without a long press therefore sends 101.
			activity.mMaxVolume = 0;
			MusicUtils.stop();
			activity.mAudioRecorder.discardPlayback();
			if (activity.mVoiceView != null) {
				activity.mVoiceView.setTag(true);
				activity.mVoiceView.reset();
			}
			activity.mWarnShown = false;
			activity.onRecordEnd();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (!activity.mWarnShown) {
				activity.handler.removeMessages(101);
				activity.handler.sendEmptyMessage(101);
			}
			VoiceLog.logDebugWithTag("333", "松开");
			activity.onRecordAbort();
			activity.handler.removeMessages(109);
			activity.handler.sendEmptyMessageDelayed(109, 1L);
			break;
		}
		default:
			break;
		}
		// Returning false lets the view's own touch handling run as well, so click and long-click
		// detection still happen.
		return false;
	}
}
