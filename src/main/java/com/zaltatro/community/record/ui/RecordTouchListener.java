package com.zaltatro.community.record.ui;

import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.player.MusicUtils;

/**
 * Returning false leaves the touch unconsumed, so the view still detects the long press that
 * starts recording.
 */
class RecordTouchListener implements View.OnTouchListener {

	final BaseRecordFragmentActivity activity;

	RecordTouchListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A press clears warnShown. A release without a long press therefore sends 101.
			activity.maxVolume = 0;
			// Stops music and any clip playback before a new take can start.
			MusicUtils.stop();
			activity.audioRecorder.discardPlayback();
			if (activity.voiceView != null) {
				activity.voiceView.setTag(true);
				activity.voiceView.resetPlayState();
			}
			activity.warnShown = false;
			activity.onRecordEnd();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (!activity.warnShown) {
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
		return false;
	}
}
