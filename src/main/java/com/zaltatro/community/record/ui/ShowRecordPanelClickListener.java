package com.zaltatro.community.record.ui;

import android.view.View;

/**
 * Switches to text input mode and shows the edit field and send button.
 */
class ShowRecordPanelClickListener implements View.OnClickListener{
	
	final BaseRecordFragmentActivity activity;
	
	ShowRecordPanelClickListener(BaseRecordFragmentActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.keyboardModeButton.setVisibility(View.GONE);
		activity.voiceModeButton.setVisibility(View.VISIBLE);
		activity.inputEditText.setVisibility(View.VISIBLE);
		activity.recordButton.setVisibility(View.GONE);
		activity.sendButton.setVisibility(View.VISIBLE);
		// The field is focused before the keyboard is toggled, so the keyboard attaches to it.
		activity.inputEditText.requestFocus();
		activity.toggleSoftInput2();
	}
	
}
