/*
 * Click handler that only dismisses the CommonDialog it was built with; the activity reference is
 * stored but not read.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.view.View;

import com.zaltatro.community.views.CommonDialog;

class DialogDismissListener implements  View.OnClickListener{
	
	final VoiceInfoFragmentActivity activity;
	private final CommonDialog dialog;
	
	DialogDismissListener(VoiceInfoFragmentActivity activity,CommonDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}

}
