/*
 * Collects feedback text and an optional contact string and submits them through FeedbackTask. The
 * title button triggers onButtonClicked, which checks the network and a non-empty message, hides
 * the keyboard and posts MSG_SUBMIT. handleWorkerMessage performs the request and reports back
 * with MSG_SUBMIT_OK or MSG_SUBMIT_FAIL, which onMessage turns into a toast and, on success, a pop
 * back to settings. The fields and the task are set up in onActivityCreated and must exist before
 * any of these handlers run.
 */
package com.zaltatro.community.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.community.R;
import com.zaltatro.framework.component.base.BaseTitleFragment;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

public class FeedbackFragment extends BaseTitleFragment {
	
	private EditText connectWayEdit = null;
	private EditText messageEdit = null;
	
	private FeedbackTask feedbackTask = null;
	
	/**
	 * Message codes are built on 1<<16, which is 65536, plus a small offset.
	 */
	private final int MSG_SUBMIT = (1<<16) + 1;
	private final int MSG_SUBMIT_OK = (1<<16) + 1;
	private final int MSG_SUBMIT_FAIL = (1<<16) + 2;
	
	public static FeedbackFragment newInstance(int index) {
		FeedbackFragment f = new FeedbackFragment();
		f.setIndexArgument(index);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_suggestion, container, false);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The task and the two fields are set up before the title button is made visible and
		// enabled, so the click and message handlers find them non-null.
		initTask();
		bindViews(getView());
		initTitleBar();
	}
	
	private void initTask() {
		feedbackTask = new FeedbackTask(getActivity());
	}
	
	private void bindViews(View v) {
		connectWayEdit = (EditText) v.findViewById(R.id.connect_way);
		messageEdit = (EditText) v.findViewById(R.id.suggestion_message);
	}
	
	private void initTitleBar() {
		setTitleText("意见反馈");
		setButtonVisibility(View.VISIBLE);
		setButtonEnabled(true);
		setButtonText("提交");
	}
	/**************************************Override*************************************/
	@Override
	protected void onButtonClicked() {
		// Without a network the request is not attempted and nothing is posted.
		if(!NetworkUtils.isNetworkAvailable(getActivity())) {
			showToast("当前网络不可用");
			return;
		}
		// Trimming means whitespace-only input such as "   " becomes "" and is rejected like an
		// empty message.
		String message = messageEdit.getText().toString().trim();
		if(!message.equals("")){
			InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(connectWayEdit.getWindowToken(), 0);
			// The "sent" toast appears before the request runs; the real outcome arrives later
			// through onMessage.
			showToast("已发送您的反馈");
			sendWorkerEmptyMessage(MSG_SUBMIT);
		}
		else{
			showToast("您还未输入反馈内容哦!");
		}
	}
	
	@Override
	protected void onBackClicked() {
		// The keyboard is closed for both fields before popping, so it does not stay open over the
		// settings list.
		InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(connectWayEdit.getWindowToken(), 0);
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		// A RequestException is logged and reported as a failure. The user has already seen
		// the "sent" toast.
		switch(msg.what) {
			case MSG_SUBMIT:
				try {
					// Both fields are read and trimmed at send time; the contact field is not
					// checked and may be empty.
					if(feedbackTask.submitFeedback(connectWayEdit.getText().toString().trim(),
							messageEdit.getText().toString().trim()).isSuccess()){
						sendEmptyMessage(MSG_SUBMIT_OK);	
					}
					else {
						sendEmptyMessage(MSG_SUBMIT_FAIL);
					}
				} catch (RequestException e) {
					e.printStackTrace();
					sendEmptyMessage(MSG_SUBMIT_FAIL);
				}
				break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		// The base class handles the message first, then the submit outcome is handled here.
		super.onMessage(msg);
		switch(msg.what) {
			case MSG_SUBMIT_OK:
				// On success the user is thanked and the fragment is popped back to the settings
				// list.
				showToast("我们已经收到您的反馈,感谢!");
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case MSG_SUBMIT_FAIL:
				// On failure the fragment stays open with the typed text intact so the user can
				// submit again.
				showToast("发送反馈出现异常,抱歉!");
				break;
			default:
				break;
		}
	}
}
