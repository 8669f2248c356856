/*
 * Activity form of the feedback screen, following the same flow as FeedbackFragment. The title
 * button checks the network and a non-empty message, hides the keyboard and posts MSG_SUBMIT;
 * handleWorkerMessage submits through FeedbackTask and answers with MSG_SUBMIT_OK or
 * MSG_SUBMIT_FAIL; onMessage shows a toast and finishes on success. The base shouldStopPlayer hook
 * hides the keyboard and closes the activity.
 */
package com.zaltatro.community.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.community.R;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

public class SuggestionFragmentActivity extends BaseCommonTitleFragmentActivity {
	
	private EditText connectWayEdit = null;
	private EditText messageEdit = null;
	
	private FeedbackTask feedbackTask = null;
	
	/**
	 * Message codes are built on 1<<16, which is 65536, plus a small offset.
	 */
	private final int MSG_SUBMIT = (1<<16) + 1;
	private final int MSG_SUBMIT_OK = (1<<16) + 1;
	private final int MSG_SUBMIT_FAIL = (1<<16) + 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set before bindViews so findViewById can find both fields.
		setContentView(R.layout.fragment_suggestion);
		
		initTask();
		bindViews();
		initTitleBar();
	}
	
	private void initTask() {
		feedbackTask = new FeedbackTask(this);
	}
	
	private void bindViews() {
		connectWayEdit = (EditText) findViewById(R.id.connect_way);
		messageEdit = (EditText) findViewById(R.id.suggestion_message);
	}
	
	private void initTitleBar() {
		
		setTitleText("意见反馈");
		setTitleButtonVisibility(View.VISIBLE);
		setTitleButtonEnabled(true);
		setTitleButtonText("提交");
		
	}
	/**************************************Override*************************************/
	@Override
	protected void onTitleButtonClicked() {
		
		// When offline the submit is refused before anything is posted.
		if(!NetworkUtils.isNetworkAvailable(this)) {
			showToast("当前网络不可用");
			return;
		}
		// Whitespace-only input trims to "" and is rejected like an empty message.
		String message = messageEdit.getText().toString().trim();
		if(!message.equals("")){
			InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(connectWayEdit.getWindowToken(), 0);
			// The "sent" toast appears before the request runs; the real result comes later
			// through onMessage.
			showToast("已发送您的反馈");
			sendWorkerEmptyMessage(MSG_SUBMIT);
		}
		else{
			showToast("您还未输入反馈内容哦!");
		}
	}
	
	@Override
	protected void shouldStopPlayer() {
		// Both fields' keyboard is hidden before finishing so it does not linger over the previous
		// screen.
		InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(connectWayEdit.getWindowToken(), 0);
	
		finish();
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
	
		switch(msg.what) {
		
			case MSG_SUBMIT:
				try {
					// The fields are read and trimmed when the message is handled; the contact may
					// be empty.
					FeedbackTask.FeedbackResult result 
					= feedbackTask.submitFeedback(connectWayEdit.getText().toString().trim(),
							messageEdit.getText().toString().trim());
					if(result.isSuccess()){
						sendEmptyMessage(MSG_SUBMIT_OK);	
					}
					else {
						sendEmptyMessage(MSG_SUBMIT_FAIL);
					}
				} catch (RequestException e) {
				// Only RequestException is turned into a failure message here; other exceptions
				// are not caught.
				e.printStackTrace();
				sendEmptyMessage(MSG_SUBMIT_FAIL);
				}
				break;
			default:
			
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch(msg.what) {
			case MSG_SUBMIT_OK:
				showToast("我们已经收到您的反馈,感谢!");
				// On success the activity closes after thanking the user.
				finish();
				break;
				
			case MSG_SUBMIT_FAIL:
				// On failure the activity stays open with the text intact for another try.
				showToast("发送反馈出现异常,抱歉!");
				break;
				
			default:
			break;
		}
	}
}
