/*
 * Hosts the settings screens in the SettingLayout container. onCreate adds SettingFragment only on
 * a fresh start; the other screens are pushed into the same container by SettingFragment. The back
 * key is handed to a save listener when a UserInfoFragment has registered one through
 * setSaveListener.
 */
package com.zaltatro.community.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zaltatro.community.R;
import com.zaltatro.community.common.ShuoBaBaseFragmentActivity;
import com.zaltatro.community.user.fragment.UserInfoFragment;

public class SettingFragmentActivity extends ShuoBaBaseFragmentActivity implements UserInfoFragment.SaveListenerHost{
	private FragmentTransaction fragmentTransaction;
	private UserInfoFragment profileFragment;
	private UserInfoFragment.OnSaveListener backKeyCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_fragment_activity);

		// This first fragment is placed without addToBackStack, unlike the screens pushed from
		// SettingFragment.
		// A re-created activity keeps its restored SettingFragment.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		SettingFragment settingFragment = SettingFragment.newInstance(0);
		if (savedInstanceState == null)
			fragmentTransaction.add(R.id.SettingLayout, settingFragment).commit();
		profileFragment = UserInfoFragment.newInstance(1);
		
	}

	/*********************************Override*************************************/
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a listener is registered, back runs its onSave and returns false without
			// calling super, so the default back handling is skipped.
			if(backKeyCallback != null){
				backKeyCallback.onSave();
				return false;
			}
			break;
		default:
			break;
		}
		
		// With no listener, or for any other key, the base activity decides.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setSaveListener(UserInfoFragment.OnSaveListener callback) {
		// Passing null removes the listener and restores normal back handling.
		this.backKeyCallback = callback;		
	}
}
