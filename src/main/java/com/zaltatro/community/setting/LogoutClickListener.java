/*
 * Confirms logout from the settings dialog: it clears the session through UserHolder, finishes the
 * settings host activity, tells MainActivity's instance not to exit on destroy and calls its
 * shouldStopPlayer, then starts EntryActivity. It reads the activity field that SettingFragment
 * sets in onActivityCreated.
 */
package com.zaltatro.community.setting;

import android.content.Intent;
import android.view.View;

import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.user.UserHolder;

class LogoutClickListener implements android.view.View.OnClickListener{
	final SettingFragment fragment;

	LogoutClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		UserHolder.logout();
		// 跳到入口界面, 并将其他Activity退出
		fragment.activity.finish(); 
		MainActivity.instance.setExitOnDestroy(false);
		MainActivity.instance.shouldStopPlayer();
		Intent intent = new Intent(fragment.activity, EntryActivity.class);
		// The entry screen is started through the fragment after its host activity has already
		// been finished.
		fragment.startActivity(intent);
	}
}
