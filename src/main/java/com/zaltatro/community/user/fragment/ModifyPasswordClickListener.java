/*
 * Closes the password fragment when the OK button of its tip dialog is pressed, by hiding the
 * keyboard and popping the back stack.
 */
package com.zaltatro.community.user.fragment;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 修改密码成功点击监听
 *
 */
class ModifyPasswordClickListener implements OnClickListener {
	final ModifyPasswordFragment fragment;

	ModifyPasswordClickListener(ModifyPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.hideInputAndClose();
	}
};
