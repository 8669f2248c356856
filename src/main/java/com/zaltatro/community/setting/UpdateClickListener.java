/*
 * OK callback for SettingFragment's update dialog; a tap starts the download through the
 * fragment's shared UpdateNotifier.
 */
package com.zaltatro.community.setting;

import android.view.View;

class UpdateClickListener implements android.view.View.OnClickListener{
final SettingFragment fragment;

UpdateClickListener(SettingFragment fragment) {
	this.fragment = fragment;
}
@Override
public void onClick(View v) {
	fragment.appManager.startDownload();
}
}
