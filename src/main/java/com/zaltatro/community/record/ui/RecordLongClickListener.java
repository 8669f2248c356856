/*
 * Long-press handler that starts recording. It then either shows a toast about a storage problem
 * or queues message 108 after 1 ms.
 */
package com.zaltatro.community.record.ui;

import android.view.View;

import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.framework.component.log.VoiceLog;

class RecordLongClickListener implements View.OnLongClickListener {

	final BaseRecordFragmentActivity activity;

	RecordLongClickListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		VoiceLog.logDebugWithTag("333", "按下");
		// While this is true, RecordTouchListener does not send message 101 when the finger lifts.
		activity.mWarnShown = true;
		activity.onRecordBegin();
		if (!StoragePaths.isExternalStorageMounted()) {
			activity.showToast("SD卡不存在,请检查");
		} else {
			if (StoragePaths.isStorageLow()) {
				activity.showToast("SD没有足够的空间");
			} else {
				activity.handler.removeMessages(108);
				activity.handler.sendEmptyMessageDelayed(108, 1L);
			}
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}
}
