/*
 * Validates the password field when it loses focus. On blur it hides the clear icon and, if
 * CommonUtils.isAlphanumeric rejects the text, shows the letters-and-digits length tip and hides
 * the reset link. On focus it shows the clear icon only when the field has text.
 */
package com.zaltatro.community.user.fragment;

import android.view.View;

import com.zaltatro.community.util.CommonUtils;

class PasswordFocusListener implements View.OnFocusChangeListener {

	final LoginFragment loginFragment;

	PasswordFocusListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus == false) {
			loginFragment.clearPasswordButton.setVisibility(View.GONE);
			// An existing error tip is overwritten but never hidden here; the text watchers hide
			// it once both fields are long enough.
			if (CommonUtils.isAlphanumeric(loginFragment.passwordEdit.getText().toString()) == false) {
				loginFragment.errorTipsView.setText("请输入6-16位英文字母与数字");
				loginFragment.errorTipsView.setVisibility(View.VISIBLE);
				loginFragment.resetPswView.setVisibility(View.GONE);
			}
		} else {
			if (loginFragment.passwordEdit.getText().length() > 0) {
				loginFragment.clearPasswordButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
