/*
 * Closes a dialog, then after a 100 ms delay on the activity's handler runs
 * FinishActivityRunnable, which recycles the activity's bitmaps and finishes it.
 */
package com.zaltatro.community.record.ui;

import android.view.View;

import com.zaltatro.community.views.CommonDialog;

class DismissAndFinishClickListener implements View.OnClickListener {

	final RecordFragmentActivity activity;
	private final CommonDialog dialog;

	DismissAndFinishClickListener(RecordFragmentActivity activity, CommonDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.handler.postDelayed(new FinishActivityRunnable(this), 100L);
	}
}
