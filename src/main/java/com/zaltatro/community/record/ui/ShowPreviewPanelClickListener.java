/*
 * Switches the input bar to the record layout. It shows the keyboard-mode and record buttons,
 * hides the voice-mode button, text field and send button, and hides the keyboard.
 */
package com.zaltatro.community.record.ui;

import android.view.View;

class ShowPreviewPanelClickListener implements View.OnClickListener {

	final BaseRecordFragmentActivity activity;

	ShowPreviewPanelClickListener(BaseRecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mButtonKeyboardMode.setVisibility(View.VISIBLE);
		activity.mButtonVoiceMode.setVisibility(View.GONE);
		activity.mEditTextInput.setVisibility(View.GONE);
		activity.mButtonRecord.setVisibility(View.VISIBLE);
		activity.mButtonSend.setVisibility(View.GONE);
		activity.hideKeyboard(v);
	}
}
