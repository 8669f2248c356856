/*
 * Confirm handler for the exit dialog of RegisterFragment. It opens a fresh LoginFragment by
 * adding it into the splash_layout container of that fragment's activity.
 */
package com.zaltatro.community.register;

import android.view.View;

import com.zaltatro.community.R;
import com.zaltatro.community.user.fragment.LoginFragment;

class LoginClickListener implements View.OnClickListener {

	final RegisterFragment fragment;

	LoginClickListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		LoginFragment loginFragment = LoginFragment.newInstance(0);
		// add is used without addToBackStack, so the new login screen is layered over the current
		// one and Back does not undo this transaction.
		fragment.getActivity().getSupportFragmentManager()
				.beginTransaction().add(R.id.splash_layout, loginFragment)
				.commit();
	}
}
