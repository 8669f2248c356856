/*
 * Drives the first step of both sign-up and password reset: it reads a phone number, checks it,
 * requests a verification code on a background thread, then opens VerifyCodeFragment. A "pagetype"
 * argument of 2 selects reset mode, where the number comes from the "telnum" argument and is shown
 * in a text view; any other value means registration, where the number is typed in. Control runs
 * from onButtonClicked through message 0 to SubmitThread, whose outcome comes back as message 1, 2
 * or -1007 to onMessage. The thread and the handlers share telNum, pageType and loadingDialog.
 */
package com.zaltatro.community.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.user.account.ReportRequest;
import com.zaltatro.community.user.account.ReportRequest.ReportResponse;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.component.base.BaseTitleFragment;

public class RegisterFragment extends BaseTitleFragment {
	private TextView errorTips;
	private TextView errorTips2;
	private String errorMessage;
	private int errorCode;
	private String telNum = "";
	/**
	 * 2 means password reset; every other value is handled as registration.
	 */
	private int pageType = 0;

	private TextView telNumText;

	private EditText telNumEditText;
	private VerifyCodeFragment verifyFragment;
	private CommonDialog loadingDialog;
	private boolean active = true;

	public static RegisterFragment newInstance(int index) {
		RegisterFragment f = new RegisterFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_regist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		telNumEditText = (EditText) getView().findViewById(R.id.TelNum);
		errorTips = (TextView) getView().findViewById(R.id.errortips);
		errorTips2 = (TextView) getView().findViewById(R.id.errortips2);
		telNumText = (TextView) getView().findViewById(R.id.txtTelNum);
		LinearLayout sendcodepage = (LinearLayout) getView().findViewById(
				R.id.sendcodepage);
		LinearLayout pswresetpage = (LinearLayout) getView().findViewById(
				R.id.pswresetpage);
		// Arguments are optional; without them telNum stays "" and pageType stays 0, which means
		// registration.
		if (this.getArguments() != null
				&& this.getArguments().containsKey("telnum")) {
			telNum = this.getArguments().getString("telnum");
		}
		if (this.getArguments() != null
				&& this.getArguments().containsKey("pagetype")) {
			pageType = this.getArguments().getInt("pagetype");
		}
		if (pageType == 2) {
			setTitleText("重置密码");
			setButtonText("确定");
			sendcodepage.setVisibility(View.GONE);
			pswresetpage.setVisibility(View.VISIBLE);
			telNumText.setText(telNum);
		} else {
			setTitleText("注册账号");
			setButtonText("下一步");
			sendcodepage.setVisibility(View.VISIBLE);
			pswresetpage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 0:
			// Looks up the VerifyCodeFragment tagged in case 1. If it exists for the same number, it
			// is shown again and no new code is requested.
			verifyFragment = (VerifyCodeFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag("verify");
			if (verifyFragment != null && verifyFragment.telNum.equals(telNum)) {
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.splash_layout, verifyFragment)
						.addToBackStack(null).commit();
			} else if (verifyFragment != null
					&& !verifyFragment.telNum.equals(telNum)) {
				loadingDialog = new CommonDialog(activity);
				loadingDialog.setLoading(true, "提交中...");
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				new SubmitThread().start();
			} else {
				loadingDialog = new CommonDialog(activity);
				loadingDialog.setLoading(true, "提交中...");
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				new SubmitThread().start();
			}
			break;
		case 1:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// On success, a new VerifyCodeFragment carries the same number and mode, and the
			// "verify" tag lets case 0 find it again later.
			verifyFragment = VerifyCodeFragment.newInstance(0);
			Bundle data = new Bundle();
			data.putString("telnum", telNum);
			data.putInt("pagetype", pageType);
			verifyFragment.setArguments(data);
			// replace with addToBackStack, so Back from the code screen returns to this form.
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.splash_layout, verifyFragment, "verify")
					.addToBackStack(null).commit();
			break;
		case 2:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Any failure other than -1007 arrives here. Registration reports it as an account
			// that already exists, and reset mode reports it as a network problem.
			if (pageType == 2) {
				showToast("发送验证码出错，请检查网络！");
			} else {
				errorTips.setText("该账号已存在，请直接登录");
				errorTips2.setText("该账号已存在，请直接登录");
			}
			break;
		// -1007 is the server error code, which the thread forwarded unchanged as the message
		// code.
		case -1007:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			errorTips.setText("发送验证码失败，请重试");
			errorTips2.setText("发送验证码失败，请重试");
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	protected void onButtonClicked() {
		super.onButtonClicked();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, whatever the validation result.
		imm.hideSoftInputFromWindow(telNumEditText.getWindowToken(), 0);
		// In reset mode the number came from the arguments, so the edit field is not read.
		if (pageType != 2) {
			telNum = telNumEditText.getText().toString().trim();
		}
		// An invalid number only shows the error text in both tip views and sends no message, so
		// no request starts.
		if (!CommonUtils.isValidPhone(telNum)) {
			errorTips.setText("手机号码无效");
			errorTips2.setText("手机号码无效");
		} else {
			sendEmptyMessage(0);
		}
	}

	/*
	 * 返回点击通知
	 */
	@Override
	protected void onBackClicked() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(telNumEditText.getWindowToken(), 0);
		CommonDialog verifyNotifyDialog = new CommonDialog(getActivity());
		verifyNotifyDialog.setTitleText("提示");
		if (pageType == 2) {
			verifyNotifyDialog.setContentText("确定退出密码重置吗？");
		} else {
			verifyNotifyDialog.setContentText("确定退出注册吗？");
		}
		verifyNotifyDialog.setOkText("确定");
		verifyNotifyDialog.setCancelText("取消");
		// Only the confirm button is wired: it runs LoginClickListener, which layers the login
		// screen over this one.
		verifyNotifyDialog.setOkCallback(new LoginClickListener(this));
		verifyNotifyDialog.show();
	}

	/**
	 * Performs the report call on its own thread and reports back only through message codes, so
	 * all view changes happen in onMessage.
	 */
	class SubmitThread extends Thread {
		@Override
		public void run() {
			ReportResponse response = null;
			ReportRequest request = new ReportRequest();
			if (pageType == 2) {
				response = request.report(telNum, 2, 5);
			} else {
				response = request.report(telNum, 2, 1);
			}
			if (response.isSuccess()) {
				sendEmptyMessage(1);
			} else {
				// errorMessage and errorCode are written on this thread. Only errorCode steers the
				// reply: -1007 gets its own message and every other failure becomes message 2.
				errorMessage = response.getMessage();
				errorCode = response.getErrorCode();
				if (errorCode == -1007) {
					sendEmptyMessage(-1007);
				} else {
					sendEmptyMessage(2);
				}
			}
		}
	}
}
