/*
 * On the user's own page the title's back button does nothing; on any other page it finishes the
 * hosting activity.
 */
package com.zaltatro.community.mycenter;

import android.view.View;

import com.zaltatro.community.views.TitleView;

class BackClickListener implements TitleView.OnLeftClickListener {
  
  final MyFragment fragment;
  
  BackClickListener(MyFragment fragment){
    this.fragment=fragment;
  }

	@Override
	public void onClick(View v) {
	  if(!fragment.isMyPage){
	    fragment.activity.finish();
	  }
	}

}
