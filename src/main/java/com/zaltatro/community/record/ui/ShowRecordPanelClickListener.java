/*
 * Does the opposite of ShowPreviewPanelClickListener. It shows the voice-mode button, text field
 * and send button, hides the keyboard-mode and record buttons, then focuses the field and calls
 * toggleSoftInput2 so typing can begin.
 */
package com.zaltatro.community.record.ui;

import android.view.View;

class ShowRecordPanelClickListener implements View.OnClickListener{
	
	final BaseRecordFragmentActivity activity;
	
	ShowRecordPanelClickListener(BaseRecordFragmentActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mButtonKeyboardMode.setVisibility(View.GONE);
		activity.mButtonVoiceMode.setVisibility(View.VISIBLE);
		activity.mEditTextInput.setVisibility(View.VISIBLE);
		activity.mButtonRecord.setVisibility(View.GONE);
		activity.mButtonSend.setVisibility(View.VISIBLE);
		activity.mEditTextInput.requestFocus();
		activity.toggleSoftInput2();
	}
	
}
