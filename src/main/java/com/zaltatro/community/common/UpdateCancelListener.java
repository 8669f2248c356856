/*
 * Handles the update dialog's cancel button: it marks a button close, dismisses the dialog, clears
 * the initialized flag and finishes the activity.
 */
package com.zaltatro.community.common;

import android.view.View;

import com.zaltatro.community.app.CommunityApplication;

class UpdateCancelListener implements View.OnClickListener {
	final ShuoBaBaseWorkerFragmentActivity activity;
    
	UpdateCancelListener(ShuoBaBaseWorkerFragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Set before dismiss so that UpdateDismissListener skips its own finish.
		activity.userDismissed = true;
		activity.updateDialog.dismiss();
		CommunityApplication.initialized = false;
		activity.finish();
	}	
}
