/*
 * Handles the "以后再说" button: it is the same as the confirm listener but starts no download and
 * leaves the launch flag alone. A mandatory update still closes the entry screen.
 */
package com.zaltatro.community.splash;

import android.content.Intent;
import android.view.View;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.app.UpdateChecker;
import com.zaltatro.community.main.MainActivity;

class ForceUpdateSkipListener implements View.OnClickListener {
	final EntryActivity activity;
	private final UpdateChecker.UpdateResult updateResult;

	ForceUpdateSkipListener(EntryActivity activity,
							UpdateChecker.UpdateResult updateResult) {
		this.activity = activity;
		this.updateResult = updateResult;
	}

	@Override
	public void onClick(View v) {
		activity.userDismissed = true;
		if (updateResult.getMustUpdate() != 0) {
			activity.finish();
		} else if (activity.currentState == 65537) {
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		CommunityApplication.initialized = false;
	}
}
