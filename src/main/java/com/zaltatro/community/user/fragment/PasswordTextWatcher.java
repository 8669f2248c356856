/*
 * Runs after every password edit. It shows the clear icon while the password field is non-empty
 * and empties the error tip text. It enables the login button only when the username is exactly 11
 * characters long and the password is at least 6.
 */
package com.zaltatro.community.user.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PasswordTextWatcher implements TextWatcher {

	final LoginFragment loginFragment;

	PasswordTextWatcher(LoginFragment loginFragment) {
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
		if (psdLength > 0) {
			loginFragment.clearPasswordButton.setVisibility(View.VISIBLE);
		} else {
			loginFragment.clearPasswordButton.setVisibility(View.GONE);
		}
		loginFragment.errorTipsView.setText("");
		// For example, an 11-digit number with a 5-character password disables the button, and a
		// 6th character enables it; the tip and reset link are hidden only in the enabled case.
		if (usernameLength == 11 && psdLength > 5) {
			loginFragment.errorTipsView.setVisibility(View.GONE);
			loginFragment.resetPswView.setVisibility(View.GONE);
			loginFragment.loginButton.setEnabled(true);
		} else {
			loginFragment.loginButton.setEnabled(false);
		}

	}

}
