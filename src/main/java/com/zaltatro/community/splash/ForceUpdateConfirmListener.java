/*
 * Handles the update dialog's "立即更新" button. It sets userDismissed so the dismiss listener stands
 * aside, then starts the download. A mandatory update then clears the launch flag and closes the
 * entry screen, while an optional one opens MainActivity only if goToMain already left state
 * 65537.
 */
package com.zaltatro.community.splash;

import android.content.Intent;
import android.view.View;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.app.UpdateChecker;
import com.zaltatro.community.main.MainActivity;

class ForceUpdateConfirmListener implements View.OnClickListener {
	final EntryActivity activity;
	private final UpdateChecker.UpdateResult updateResult;

	ForceUpdateConfirmListener(EntryActivity activity,
							   UpdateChecker.UpdateResult updateResult) {
		this.activity = activity;
		this.updateResult = updateResult;
	}

	@Override
	public void onClick(View v) {
		activity.userDismissed = true;
		activity.updateManager.startDownload();
		if (updateResult.getMustUpdate() != 0) {
			activity.userManager.setCheckUpdateLaunch(false);
			activity.finish();
		} else if (activity.currentState == 65537) {
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		// Cleared on every click, whatever branch ran.
		CommunityApplication.initialized = false;
	}
}
