/*
 * Main settings screen: a list of four entries plus a footer holding the logout button.
 * onActivityCreated builds the adapter with the last known update state from UpdateNotifier;
 * tapping a row pushes UserInfoFragment, FeedbackFragment or AboutFragment into SettingLayout on
 * the back stack, or starts an update check. The check is posted as MSG_CHECK_START to
 * handleWorkerMessage, which stores the result in versionInfo and answers with MSG_UPDATE_RESULT
 * or MSG_UPDATE_ERROR; onMessage then dismisses the progress dialog and shows an update dialog or
 * a toast. Logout and update confirmation go to LogoutClickListener and UpdateClickListener, which
 * read this fragment's activity and appManager fields.
 */
package com.zaltatro.community.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.app.UpdateNotifier;
import com.zaltatro.community.app.UpdateChecker.UpdateResult;
import com.zaltatro.community.user.fragment.UserInfoFragment;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.component.base.BaseTitleFragment;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

public class SettingFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView listView;
	private SettingAdapter adapter;

	private View loginOutItem;
	private Button loginOutButton;
	
	private View footerView;

	private final int MSG_CHECK_START = (1<<16) + 1;
	private final int MSG_UPDATE_RESULT = (1<<16) + 2;
	private final int MSG_UPDATE_ERROR = (1<<16) + 3;
	
	/**
	 * Written by handleWorkerMessage and read by onMessage; null after a failed check.
	 */
	private UpdateResult versionInfo = null;
	
	/**
	 * Package-visible so UpdateClickListener can start the download through it.
	 */
	UpdateNotifier appManager = UpdateNotifier.getInstance();
	/**
	 * Created on the first update check and reused for later ones.
	 */
	private CommonDialog progressDialog = null;
	
	public static SettingFragment newInstance(int index) {
		SettingFragment settingFragment = new SettingFragment();
		settingFragment.setIndexArgument(index);
		
		return settingFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The footer is inflated without a parent here and attached in onActivityCreated;
		// createLoginOutView looks up the logout button inside it, so this must run first.
		footerView =inflater.inflate(R.layout.setting_footer_view, null);
		return inflater.inflate(R.layout.setting_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// rootView and activity are inherited fields; LogoutClickListener reads activity later.
		rootView = getView();
		activity = getActivity();
		
		listView = (ListView) rootView.findViewById(R.id.setting_list);
		listView.setOnItemClickListener(this);
		
		setTitleText("设置");
		setButtonVisibility(View.GONE);
		
		String[] values = getResources().getStringArray(R.array.setting_value_array);
		
		versionInfo = appManager.getUpdateInfo();
		// isNewVersion is called with no null check, so getUpdateInfo must return a non-null
		// result here.
		adapter = new SettingAdapter(activity, values, versionInfo.isNewVersion());
		
		loginOutItem = createLoginOutView();
		// The footer is added before setAdapter, which older platform versions require for
		// addFooterView.
		listView.addFooterView(footerView);
		
		listView.setAdapter(adapter);		
	}

	private View createLoginOutView(){
		Button button = (Button) footerView.findViewById(R.id.setting_login_out_btn);
		loginOutButton = button;
		loginOutButton.setOnClickListener(this);
		return button;
	}
	/*************************************Override*****************************************/
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch(msg.what) {
			case MSG_CHECK_START:
				try {
					// On success versionInfo is replaced; on RequestException it is cleared and
					// the error message sent instead.
					versionInfo = appManager.checkUpdate();
				} catch (RequestException e) {
					e.printStackTrace();
					sendEmptyMessage(MSG_UPDATE_ERROR);
					versionInfo = null;
					return;
				}
				sendEmptyMessage(MSG_UPDATE_RESULT);
				return;
		}
	}
	
	Runnable updateRunnable = new NoopRunnable(this);

	@Override
	public void onMessage(Message msg) {
		switch(msg.what) {
			case MSG_UPDATE_RESULT:
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				// A check that produced a null result ends in the connection-failed toast.
				if(versionInfo != null) {
					// Refreshes row 2 so its new icon matches the latest check.
					adapter.setFeedbackEnabled(versionInfo.isNewVersion());
					if(versionInfo.isNewVersion()) {
						// The dialog needs an attached activity; if the fragment has been detached
						// no dialog is shown.
						if(getActivity() != null) {
							CommonDialog dialog = new CommonDialog(getActivity());
							dialog.setTitleText(versionInfo.getTitle());
							dialog.setContentText(versionInfo.getVersionInfo());
							dialog.setOkText("立即更新");
							dialog.setCancelText("以后再说");
							dialog.setOkCallback(new UpdateClickListener(this));
							dialog.show();
						}
					}
					else {
						showToast("当前为最新版本，无需更新");
					}
				}
				else {
					showToast("连接失败，请稍后重试");
				}
				break;
			case MSG_UPDATE_ERROR:
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				showToast("网络连接异常");
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_login_out_btn:
			CommonDialog dialog = new CommonDialog(getActivity());
			dialog.setTitleText("提示");
			dialog.setContentText("确定要退出当前登录帐号吗？");
			dialog.setOkText("确定");
			dialog.setCancelText("取消");
			dialog.setOkCallback(new LogoutClickListener(this));
			dialog.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Positions 0 to 3 match the adapter rows; the footer's position has no case, and logout
		// is handled by the button's own onClick.
		switch(position){
			case 0:
				UserInfoFragment userFragment = UserInfoFragment.newInstance(1);
				// add rather than replace keeps the settings list underneath; the back stack entry
				// lets the pushed screen pop itself off.
				getFragmentManager().beginTransaction().add(R.id.SettingLayout, userFragment).addToBackStack(null).commit();
				break;
			case 1:
				FeedbackFragment fragment = FeedbackFragment.newInstance(2);
				getFragmentManager().beginTransaction().add(R.id.SettingLayout, fragment).addToBackStack(null).commit();
				break;
			case 2:
				// When offline, nothing is posted and no progress dialog appears.
				if(!NetworkUtils.isNetworkAvailable(getActivity())) {
					showToast(R.string.no_network);
					break;
				}
				sendWorkerEmptyMessage(MSG_CHECK_START);
				// The dialog is created once with a loading label and no touch-outside cancel,
				// then shown for each check.
				if(progressDialog == null) {
					progressDialog = new CommonDialog(getActivity());
					progressDialog.setLoading(true, "正在检测升级");
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();
				break;
			case 3:
				AboutFragment abFragment = AboutFragment.newInstance(4);
				getFragmentManager().beginTransaction().add(R.id.SettingLayout, abFragment).addToBackStack(null).commit();
				break;
		}
			
	}
	
	@Override
	protected void onButtonClicked() {
		super.onButtonClicked();
		Toast.makeText(activity,  "又键点击", Toast.LENGTH_SHORT).show();
	}
}
