/*
 * Turns recorder events into message codes for the activity's UI handler. For most events, any
 * pending message with the same code is removed first, so only the latest one stays queued. On
 * pause or completion, the new recording path and duration are swapped in.
 */
package com.zaltatro.community.record.ui;

import android.os.Message;

import com.zaltatro.community.util.FileUtils;
import com.zaltatro.framework.audiorecord.AudioRecorder;
import com.zaltatro.framework.component.log.VoiceLog;

class RecordAudioCallback implements AudioRecorder.RecordListener {

	final BaseRecordFragmentActivity activity;

	RecordAudioCallback(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRecordError() {
		VoiceLog.logDebugWithTag("333", "录音对象初始化失败");
	}

	@Override
	public void onVolume(int max) {
		// scale the raw amplitude to 0..99
		Message msg = new Message();
		msg.what = 100;
		// The product is computed in int before dividing by Short.MAX_VALUE (32767). For example,
		// 16384 gives 1621616 / 32767 = 49. Volume messages are not removed first, so every
		// reading is queued.
		msg.obj = Math.abs(max * 99 / Short.MAX_VALUE);
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onWriteProgress(long num) {

	}

	@Override
	public void onRecordProgress(float time) {
		// Adding 0.5 before floor rounds to the nearest whole number: 2.4 becomes 2 and 2.5
		// becomes 3. The value is kept so onPaused and onCompleted can store it as the duration.
		activity.mRecordElapsed = (int) Math.floor(time + 0.5);
		Message msg = new Message();
		msg.what = 112;
		msg.obj = activity.mRecordElapsed;
		activity.handler.removeMessages(112);
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onPlaybackProgress(float time) {
		// Rounded the same way as record progress, but not stored on the activity.
		int progress = (int) Math.floor(time + 0.5);
		Message msg = new Message();
		msg.what = 107;
		msg.obj = progress;
		activity.handler.removeMessages(107);
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onRecordStop() {
		activity.handler.removeMessages(103);
		activity.handler.sendEmptyMessage(103);
	}

	@Override
	public void onCancelled() {
		activity.handler.removeMessages(101);
		activity.handler.sendEmptyMessage(101);
	}

	@Override
	public void onPaused() {
		// The old file and its ".mp3" sibling are deleted before mRecordFilePath is reassigned.
		// Reversing the order would delete the new take.
		FileUtils.deleteRecursively(activity.mRecordFilePath);
		FileUtils.deleteRecursively(activity.mRecordFilePath + ".mp3");
		activity.mRecordFilePath = activity.mFilePath;
		activity.mRecordDuration = activity.mRecordElapsed;
		if (!activity.mIsRecording) {
			activity.mIsRecording = true;
		}
		activity.handler.removeMessages(102);
		activity.handler.sendEmptyMessage(102);
		activity.handler.removeMessages(111);
		activity.handler.sendEmptyMessage(111);
	}

	@Override
	public void onCompleted() {
		// Unlike onPaused, only the old file is deleted here, not its ".mp3" sibling. Message 104
		// is sent instead of 102.
		FileUtils.deleteRecursively(activity.mRecordFilePath);
		activity.mRecordFilePath = activity.mFilePath;
		activity.mRecordDuration = activity.mRecordElapsed;
		if (!activity.mIsRecording) {
			activity.mIsRecording = true;
		}
		activity.handler.removeMessages(104);
		activity.handler.sendEmptyMessage(104);
		activity.handler.removeMessages(111);
		activity.handler.sendEmptyMessage(111);
	}

	@Override
	public void onPlayPaused() {
		activity.handler.removeMessages(105);
		activity.handler.sendEmptyMessage(105);
	}

	@Override
	public void onPlayStopped() {
		activity.handler.removeMessages(106);
		activity.handler.sendEmptyMessage(106);
	}

	@Override
	public void onReadError() {
		activity.handler.removeMessages(113);
		activity.handler.sendEmptyMessage(113);
	}
}
