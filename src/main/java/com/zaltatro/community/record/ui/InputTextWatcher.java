package com.zaltatro.community.record.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the comment text field of a recording screen. The text needs no check while it is
 * typed: the screens' onRecordPrepare refuses an empty comment when it is sent.
 */
class InputTextWatcher implements TextWatcher {

	final BaseRecordFragmentActivity activity;

	InputTextWatcher(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
