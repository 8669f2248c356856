/*
 * Validates the username field when it loses focus. On blur it hides the clear icon and shows the
 * invalid-number tip if CommonUtils.isValidPhone rejects the text, hiding the reset link. On focus
 * it shows the clear icon only when text exists.
 */
package com.zaltatro.community.user.fragment;

import android.view.View;

import com.zaltatro.community.util.CommonUtils;

class UsernameFocusListener implements View.OnFocusChangeListener {

	final LoginFragment loginFragment;

	UsernameFocusListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus == false) {
			loginFragment.clearUsernameButton.setVisibility(View.GONE);
			// Shares the phone check and message with the 0x0a handler, so a blur warning matches
			// what a login attempt would report.
			if (CommonUtils.isValidPhone(loginFragment.usernameEdit.getText().toString()) == false) {
				loginFragment.errorTipsView.setText("号码有误，请输入正确手机号码");
				loginFragment.errorTipsView.setVisibility(View.VISIBLE);
				loginFragment.resetPswView.setVisibility(View.GONE);
			}
		} else {
			if (loginFragment.usernameEdit.getText().length() > 0) {
				loginFragment.clearUsernameButton.setVisibility(View.VISIBLE);
			}
		}
	}

}
