/*
 * Toggles playback of the last recording from the record toggle button, using the voice view's
 * Boolean tag as the state. A true tag starts playback and stores false. A false tag stops
 * playback and stores true. Both branches refresh the view's duration, width and state.
 */
package com.zaltatro.community.record.ui;

import android.view.View;

import com.zaltatro.community.R;

import java.io.File;

class RecordToggleClickListener implements View.OnClickListener {

	final BaseRecordFragmentActivity activity;

	RecordToggleClickListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.record_toggle_btn:
			// The tag must already be a Boolean, because a null tag fails when it is unboxed.
			if ((Boolean) activity.mVoiceView.getTag()) {
				File localFile = activity.mRecordFilePath == null ? null : new File(activity.mRecordFilePath);
				// A missing path or file shows a toast and leaves the tag and view state
				// unchanged.
				if (localFile == null || !localFile.exists()) {
					activity.showToast(activity.getString(R.string.record_file_not_exist));
					break;
				}
				if (activity.mRecordFilePath != null) {
					activity.mAudioRecorder.setFilePath(activity.mRecordFilePath);
					// Playback covers the whole file, from 0 to the file's length.
					activity.mAudioRecorder.play(0L, localFile.length());
				}
				activity.mVoiceView.setTag(false);
				activity.mVoiceView.setDuration(activity.mRecordDuration);
				activity.updateVoiceViewWidth(activity.mVoiceView, activity.mRecordDuration);
				activity.mVoiceView.setState(0);
			} else {
				activity.mAudioRecorder.stopPlayback(false);
				activity.mVoiceView.setTag(true);
				activity.mVoiceView.setDuration(activity.mRecordDuration);
				activity.updateVoiceViewWidth(activity.mVoiceView, activity.mRecordDuration);
				activity.mVoiceView.setState(1);
			}
			break;
		default:
			break;
		}
	}
}
