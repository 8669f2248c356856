/*
 * Screen for submitting a report with optional contact details. The title button checks the
 * network and a non-empty report, hides the keyboard, and posts MSG_SUBMIT to the worker handler.
 * That handler calls FeedbackTask.submitFeedback and sends a success or failure message back to
 * onMessage, which shows a toast and closes the screen on success.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.setting.FeedbackTask;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

public class ReportFragmentActivity extends BaseCommonTitleFragmentActivity{
	
	private EditText connectWayText = null;//联系方式
	private EditText suggestionText = null; //举报信息
	private FeedbackTask reportHelper = null;
	
	private final int MSG_SUBMIT = 0x10001; //提交反馈信息
	private final int MSG_SUBMIT_SUCCESS = 0x10001; //提交反馈信息成功
	private final int MSG_SUBMIT_FAILURE = 0x10001 + 1; //提交反馈信息失败

	/**
	 * Hides the keyboard for both fields before finishing. This also runs when the back key is
	 * pressed.
	 */
	@Override
	protected void shouldStopPlayer() {
		///隐藏输入框后返回
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(suggestionText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(connectWayText.getWindowToken(), 0); //强制隐藏键盘
        finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_report);
        
        initReportHelper();
        initViews();
        initTitleBar();
	}
	
	private void initReportHelper() {
		reportHelper = new FeedbackTask(this);
	}
	
	private void initViews() {
		connectWayText = (EditText) findViewById(R.id.connect_way);
        suggestionText = (EditText) findViewById(R.id.suggestion_message);
	}
	
	private void initTitleBar() {		
		setTitleText("举报");
		setTitleButtonVisibility(View.VISIBLE);
		setTitleButtonEnabled(true);
		setTitleButtonText("提交");
	}
	
	/**
	 * Checks run in order: no network first, then a report that is blank after trimming. The
	 * contact field is not required.
	 */
	@Override
	protected void onTitleButtonClicked() {
		if(!NetworkUtils.isNetworkAvailable(this)) {
			showToast("当前网络不可用");
		} else if("".equals(suggestionText.getText().toString().trim())) {
			showToast("您还未输入举报内容哦!");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(suggestionText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(connectWayText.getWindowToken(), 0); //强制隐藏键盘
			sendWorkerEmptyMessage(MSG_SUBMIT);
		}
	}

	/**
	 * Both fields are trimmed before submitting. A RequestException and an unsuccessful result
	 * both end in MSG_SUBMIT_FAILURE.
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch(msg.what) {
		case MSG_SUBMIT: //提交反馈信息
			try {
				if(reportHelper.submitFeedback(connectWayText.getText().toString().trim(), 
						suggestionText.getText().toString().trim()).isSuccess()) {
					sendEmptyMessage(MSG_SUBMIT_SUCCESS);
				} else {
					sendEmptyMessage(MSG_SUBMIT_FAILURE);
				}
			} catch(RequestException e) {
				e.printStackTrace();
				sendEmptyMessage(MSG_SUBMIT_FAILURE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Success shows a long toast and closes the screen; failure keeps the screen and its text so
	 * the user can try again.
	 */
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch(msg.what) {
		case MSG_SUBMIT_SUCCESS: //提交反馈信息成功
			Toast.makeText(this, "举报成功，感谢您的支持!", Toast.LENGTH_LONG).show();
			finish();
			break;
		case MSG_SUBMIT_FAILURE: //提交反馈信息失败
			showToast("发送举报信息出现异常,抱歉!");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Back runs shouldStopPlayer, which hides the keyboard and finishes, before the default key
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			shouldStopPlayer();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
