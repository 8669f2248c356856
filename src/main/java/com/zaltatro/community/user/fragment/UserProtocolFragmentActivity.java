/*
 * Screen that shows the user agreement: it sets the layout, sets the title, hides the title button
 * and loads the URL from R.string.eula_url into a WebView.
 */
package com.zaltatro.community.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zaltatro.community.R;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;

public class UserProtocolFragmentActivity extends BaseCommonTitleFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_protocol);
		setTitleText("说吧用户协议");
		setTitleButtonVisibility(View.GONE);
		WebView webView=(WebView)findViewById(R.id.id_webView);
		webView.loadUrl(getString(R.string.eula_url));
		
	}
	/**
	 * Answers the base class hook by finishing the activity.
	 */
	@Override
	protected void shouldStopPlayer() {
		finish();
	}

}
