/*
 * Handles the update dialog's confirm button by starting the download, turning off the launch-time
 * check, and finishing the activity with exitRequested set.
 */
package com.zaltatro.community.common;

import android.view.View;

import com.zaltatro.community.app.CommunityApplication;

class UpdateConfirmListener implements View.OnClickListener {
	final ShuoBaBaseWorkerFragmentActivity activity;
    
	UpdateConfirmListener(ShuoBaBaseWorkerFragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.userDismissed = true;
		activity.updateManager.startDownload();
		// With this preference off, later checkUpdate calls skip the cached-info dialog and go to
		// the worker query.
		activity.userManager.setCheckUpdateLaunch(false);
		activity.updateDialog.dismiss();
		CommunityApplication.initialized = false;
		activity.exitRequested = true;
		activity.finish();
	}	
}
