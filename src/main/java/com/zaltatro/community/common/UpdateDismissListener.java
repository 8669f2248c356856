/*
 * Finishes the activity when the update dialog closes by any means other than its two buttons,
 * clearing the initialized flag first.
 */
package com.zaltatro.community.common;

import android.content.DialogInterface;

import com.zaltatro.community.app.CommunityApplication;

class UpdateDismissListener implements DialogInterface.OnDismissListener {
	final ShuoBaBaseWorkerFragmentActivity activity;
    
	UpdateDismissListener(ShuoBaBaseWorkerFragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Both button listeners set userDismissed before dismissing, so this branch runs only for
		// other dismissals.
		if (activity.userDismissed == false) {
			CommunityApplication.initialized = false;
			activity.finish();
		}
	}	
}
