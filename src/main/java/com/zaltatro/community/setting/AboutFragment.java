/*
 * Shows an about screen inside the settings container: it inflates the about layout, hides the
 * title bar button, sets the title and fills the version label from AppUtils. Each of the three
 * buttons is wired to onClick, which reads a link or address from string resources and hands it to
 * an outside app through an implicit intent. The back action pops this fragment off the support
 * fragment manager's back stack.
 */
package com.zaltatro.community.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.framework.component.base.BaseTitleFragment;
import com.zaltatro.community.util.AppUtils;

public class AboutFragment extends BaseTitleFragment implements View.OnClickListener {
	private Button urlButton;
	private Button weiboButton;
	private Button emailButton;
	
	private TextView versionText;
	
	/**
	 * Stores the index through setIndexArgument; SettingFragment creates this screen with index 4.
	 */
	public static AboutFragment newInstance(int index) {
		AboutFragment f = new AboutFragment();
		f.setIndexArgument(index);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.about_fragment_activity, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated layout after onCreateView has returned.
		super.onActivityCreated(savedInstanceState);
		
		urlButton = (Button) getView().findViewById(R.id.about_url_btn); 
		urlButton.setOnClickListener(this);
		
		weiboButton = (Button) getView().findViewById(R.id.about_weibo_btn);
		weiboButton.setOnClickListener(this);
		
		emailButton = (Button) getView().findViewById(R.id.about_email_btn);
		emailButton.setOnClickListener(this);
		
		versionText = (TextView) getView().findViewById(R.id.about_version);
		
		// The about screen has no action in the title bar, so its right button is hidden.
		setButtonVisibility(View.GONE);
	
		setTitleText("关于说吧");
		
		// The version label text comes from AppUtils, computed from the host activity as a
		// Context.
		versionText.setText(AppUtils.getVersionLabel((Context) getActivity()));
	}

	/*************************************Override*****************************************/
	@Override
	protected void handleWorkerMessage(Message msg) {
	
	}

	/**
	 * Pops the top back stack entry, which is this fragment when SettingFragment pushed it with
	 * addToBackStack.
	 */
	@Override
	protected void onBackClicked() {
		getActivity().getSupportFragmentManager().popBackStack();	
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids other than the three buttons fall through and
		// do nothing.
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
		// Any failure, such as no installed app able to view the URI, is swallowed, so the tap
		// simply does nothing.
		try{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}catch(Exception e){
			// 无法打开链接时忽略
		}
	}
 
	private  void sendEmail(String email){
		// The address is put after "mailto:" so ACTION_SENDTO is offered only to apps handling
		// that scheme; subject and body are sent empty. If no mail app can start, a toast tells
		// the user instead of the screen crashing.
		try{
		String mailToStr = "mailto:" + email;
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(mailToStr));
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		
		getActivity().startActivity(intent);
		}catch(Exception e){
			showToast("邮箱不可用,请检查手机邮箱");
		}
	}	

}
