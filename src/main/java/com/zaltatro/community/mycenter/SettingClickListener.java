/*
 * The title's right button first calls AppUtils.releasePlayer, then opens SettingFragmentActivity
 * from the fragment's activity.
 */
package com.zaltatro.community.mycenter;

import android.content.Intent;
import android.view.View;

import com.zaltatro.community.setting.SettingFragmentActivity;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.views.TitleView;

class SettingClickListener implements TitleView.OnRightClickListener {
  
  final MyFragment fragment;
  
  SettingClickListener(MyFragment fragment){
    this.fragment=fragment;
  }
  
  @Override
  public void onClick(View view) {
    AppUtils.releasePlayer();
    fragment.startActivity(new Intent(fragment.activity, SettingFragmentActivity.class));
  }
}
