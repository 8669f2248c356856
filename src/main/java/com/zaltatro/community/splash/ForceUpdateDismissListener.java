/*
 * Handles the update dialog closing without a button press; both button listeners set
 * userDismissed first, so this listener acts only in that case. A mandatory update closes the
 * entry screen, and an optional one opens MainActivity only if goToMain is waiting in state 65537.
 */
package com.zaltatro.community.splash;

import android.content.DialogInterface;
import android.content.Intent;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.app.UpdateChecker;
import com.zaltatro.community.main.MainActivity;

class ForceUpdateDismissListener implements DialogInterface.OnDismissListener {
	final EntryActivity activity;
	private final UpdateChecker.UpdateResult updateResult;

	ForceUpdateDismissListener(EntryActivity activity,
							   UpdateChecker.UpdateResult updateResult) {
		this.activity = activity;
		this.updateResult = updateResult;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!activity.userDismissed) {
			if (updateResult.getMustUpdate() != 0)
				activity.finish();
			else if (activity.currentState == 65537) {
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			CommunityApplication.initialized = false;
		}
	}
}
