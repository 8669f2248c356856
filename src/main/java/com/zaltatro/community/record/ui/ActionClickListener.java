/*
 * Click handler that hides the soft keyboard for the clicked view and then asks the activity to
 * prepare recording.
 */
package com.zaltatro.community.record.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final BaseRecordFragmentActivity activity;

	ActionClickListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboard(v);
		activity.onRecordPrepare();
	}
}
