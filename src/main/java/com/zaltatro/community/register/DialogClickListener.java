/*
 * Handles OK on the result dialog of VerifyCodeFragment: after sign-up it always posts code 9 so
 * the fragment opens the profile page, and after a reset it does so only when the current user
 * lacks a user name or nickname, otherwise starting MainActivity and finishing the host activity.
 */
package com.zaltatro.community.register;

import android.content.Intent;
import android.view.View;

import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.CommonUtils;

 class DialogClickListener implements View.OnClickListener {
	final VerifyCodeFragment fragment;

	DialogClickListener(VerifyCodeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if(fragment.pageType==2){
			User user = UserHolder.getCurrentUser();
				if (CommonUtils.isEmptyOrNull(user.getUserName())
						|| CommonUtils.isEmptyOrNull(user.getNickname())) {
					// 资料不全时打开资料页
					fragment.sendEmptyMessage(9);	
				}else{
					Intent intent = new Intent(fragment.activity,
							MainActivity.class);
					fragment.startActivity(intent);
					fragment.activity.finish();
				}
		}else{
			fragment.sendEmptyMessage(9);
		}
	}

}
