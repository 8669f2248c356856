package com.zaltatro.community.record.ui;

import android.view.View;

import com.zaltatro.community.R;

import java.io.File;

/**
 * Plays or stops the recorded clip. The voiceView tag must already hold a Boolean, because a null
 * tag throws when it is unboxed. True means the clip is idle.
 */
class RecordToggleClickListener implements View.OnClickListener {

	final BaseRecordFragmentActivity activity;

	RecordToggleClickListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.record_toggle_btn:
			if ((Boolean) activity.voiceView.getTag()) {
				File localFile = new File(activity.recordFilePath);
				if (!localFile.exists()) {
					activity.showToast(activity.getString(R.string.record_file_not_exist));
				}
				if (activity.recordFilePath != null) {
					activity.audioRecorder.setFilePath(activity.recordFilePath);
					// Plays the whole file, from byte 0 to its current length.
					activity.audioRecorder.play(0L, localFile.length());
				}
				// The tag is flipped before the next click, so that click takes the stop branch.
				activity.voiceView.setTag(false);
				activity.voiceView.setDuration(activity.recordDuration);
				activity.updateVoiceViewWidth(activity.voiceView, activity.recordDuration);
				activity.voiceView.setPlayState(0);
			} else {
				activity.audioRecorder.stopPlayback(false);
				activity.voiceView.setTag(true);
				activity.voiceView.setDuration(activity.recordDuration);
				activity.updateVoiceViewWidth(activity.voiceView, activity.recordDuration);
				activity.voiceView.setPlayState(1);
			}
			break;
		default:
			break;
		}
	}
}
