package com.zaltatro.community.record.ui;

import android.view.View;

/**
 * Switches to voice mode, the inverse of ShowRecordPanelClickListener, and hides the keyboard.
 */
class ShowPreviewPanelClickListener implements View.OnClickListener {

	final BaseRecordFragmentActivity activity;

	ShowPreviewPanelClickListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.keyboardModeButton.setVisibility(View.VISIBLE);
		activity.voiceModeButton.setVisibility(View.GONE);
		activity.inputEditText.setVisibility(View.GONE);
		activity.recordButton.setVisibility(View.VISIBLE);
		activity.sendButton.setVisibility(View.GONE);
		activity.hideKeyboard(v);
	}
}
