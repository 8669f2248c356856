/*
 * Hosts a MyFragment as a screen of its own in R.id.SettingLayout and passes it the Topic from the
 * topic_key extra when one is present.
 */
package com.zaltatro.community.mycenter;

import android.os.Bundle;

import com.zaltatro.community.R;
import com.zaltatro.community.common.ShuoBaBaseFragmentActivity;
import com.zaltatro.community.db.entity.Topic;

/**
 * @ClassName UserInfoActivity
 * @Description 用来作为独立的activity来展示 MyFragment
 */
public class UserInfoActivity extends ShuoBaBaseFragmentActivity {

	private android.support.v4.app.FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Topic parcelableExtra = getIntent().getParcelableExtra("topic_key");
		setContentView(R.layout.setting_fragment_activity);
		// A re-created activity keeps its restored MyFragment, which gets the topic again.
		if (savedInstanceState != null) {
			if(parcelableExtra != null)
				((MyFragment) getSupportFragmentManager().findFragmentById(R.id.SettingLayout)).setTopic(parcelableExtra);
			return;
		}

		// Adding the fragment only on a fresh start avoids a second MyFragment on top of the one
		// the framework restores.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();

		MyFragment myfragment= MyFragment.newInstance(0);
		if(parcelableExtra != null)
            myfragment.setTopic(parcelableExtra);
		fragmentTransaction.add(R.id.SettingLayout, myfragment).commit();
	}
}
