/*
 * Runs after every username edit. It toggles the clear icon on whether the field is empty and
 * empties the error tip text. It enables the login button only for an 11-character username with a
 * password of at least 6 characters.
 */
package com.zaltatro.community.user.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UsernameTextWatcher implements TextWatcher {

	final LoginFragment loginFragment;

	UsernameTextWatcher(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int usernameLength = loginFragment.usernameEdit.length();
		int psdLength = loginFragment.passwordEdit.length();
		if (usernameLength > 0) {
			loginFragment.clearUsernameButton.setVisibility(View.VISIBLE);
		} else {
			loginFragment.clearUsernameButton.setVisibility(View.GONE);
		}
		loginFragment.errorTipsView.setText("");
		// This is the same rule as in PasswordTextWatcher; only length is checked here, and the
		// phone format itself is validated on blur and in the 0x0a handler.
		if (usernameLength == 11 && psdLength > 5) {
			loginFragment.errorTipsView.setVisibility(View.GONE);
			loginFragment.resetPswView.setVisibility(View.GONE);
			loginFragment.loginButton.setEnabled(true);
		} else {
			loginFragment.loginButton.setEnabled(false);
		}

	}

}
