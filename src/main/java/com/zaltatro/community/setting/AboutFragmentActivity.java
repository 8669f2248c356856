/*
 * Standalone activity form of the about screen, using the same layout and button handling as
 * AboutFragment. Views are found in onCreate on the activity itself and the title bar comes from
 * BaseCommonTitleFragmentActivity. Links open through an ACTION_VIEW intent, the mail address
 * through a mailto ACTION_SENDTO intent, and the base class's shouldStopPlayer hook here just
 * finishes the activity.
 */
package com.zaltatro.community.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;

public class AboutFragmentActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {
	private Button urlButton;
	private Button weiboButton;
	private Button emailButton;
	
	private TextView versionText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setContentView must run before the findViewById calls below, otherwise they return null
		// and setOnClickListener throws.
		setContentView(R.layout.about_fragment_activity);

		urlButton = (Button) findViewById(R.id.about_url_btn); 
		urlButton.setOnClickListener(this);
		
		weiboButton = (Button) findViewById(R.id.about_weibo_btn);
		weiboButton.setOnClickListener(this);
		
		emailButton = (Button) findViewById(R.id.about_email_btn);
		emailButton.setOnClickListener(this);
		
		versionText = (TextView) findViewById(R.id.about_version);
		
		// The title bar's button has no use on this screen, so it is hidden.
		setTitleButtonVisibility(View.GONE);
	
		setTitleText("关于说吧");
		
		versionText.setText(AppUtils.getVersionLabel((Context) this));
	}

	/*************************************Override*****************************************/
	@Override
	protected void shouldStopPlayer() {
		// Overridden base-class hook; on this screen it only closes the activity.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the three about buttons are handled; any other id is ignored.
		switch(v.getId()){
		case R.id.about_url_btn:
			openUrl(getString(R.string.about_url));
			break;
		case R.id.about_weibo_btn:
			openUrl(getString(R.string.about_weibo));
			break;
		case R.id.about_email_btn:
			sendEmail(getString(R.string.about_email)); 
			break;
		
		}
	}
 
	/********************************Private Method**********************************/
	private  void openUrl(String url){
		// Failure to open the link, for example when no app handles the URI, is silently ignored.
		try{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}catch(Exception e){
			// 无法打开链接时忽略
		}
	}
 
	private  void sendEmail(String email){
		// Builds a mailto URI with empty subject and body; if no app can take it, the exception
		// becomes a toast instead of a crash.
		try{
		String mailToStr = "mailto:" + email;
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(mailToStr));
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		
		startActivity(intent);
		}catch(Exception e){
			showToast("邮箱不可用,请检查手机邮箱");
		}
	}	

}
