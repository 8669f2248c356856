/*
 * Click handler that only closes the dialog it was built with. Unlike
 * DismissAndFinishClickListener, it leaves the activity open.
 */
package com.zaltatro.community.record.ui;

import android.view.View;

import com.zaltatro.community.views.CommonDialog;

class DismissClickListener implements View.OnClickListener {

	final RecordFragmentActivity activity;
	private final CommonDialog dialog;

	DismissClickListener(RecordFragmentActivity activity, CommonDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
