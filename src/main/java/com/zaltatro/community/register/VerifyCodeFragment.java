/*
 * Drives the SMS-code page for both sign-up and password reset, chosen by pageType (2 means reset,
 * anything else sign-up). Worker threads make the network calls and post integer codes that
 * onMessage switches on. Each code updates the UI or starts the next step: submit shows a loading
 * dialog and verifies the code, a passed check starts the sign-up or reset thread, and success
 * shows a confirm dialog whose DialogClickListener leads on. errorMessage is shared, since worker
 * threads write the server's text before posting a failure code. A 60-second CodeCountdownTimer
 * locks the resend button, and countdownSeconds carries its state across view re-creation.
 */
package com.zaltatro.community.register;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.ReportRequest;
import com.zaltatro.community.user.account.ReportRequest.ReportResponse;
import com.zaltatro.community.user.account.ResetPasswordRequest;
import com.zaltatro.community.user.account.ResetPasswordRequest.ResetPasswordResponse;
import com.zaltatro.community.user.account.SignUpClient;
import com.zaltatro.community.user.account.SignUpClient.SignUpResult;
import com.zaltatro.community.user.account.UserInfoRequest;
import com.zaltatro.community.user.account.UserInfoRequest.UserInfoResponse;
import com.zaltatro.community.user.account.VerifyCodeRequest;
import com.zaltatro.community.user.account.VerifyCodeRequest.VerifyCodeResponse;
import com.zaltatro.community.user.fragment.UserInfoFragment;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.views.ConfirmDialog;
import com.zaltatro.framework.component.base.BaseTitleFragment;

import java.util.Date;

/**
 * Its own onClick serves only the resend button; the title-bar confirm and back actions come
 * through the onButtonClicked and onBackClicked overrides.
 */
public class VerifyCodeFragment extends BaseTitleFragment implements
		View.OnClickListener { // 获取验证码/设置密码页

	private EditText verifyCodeEditText; // 验证码输入框
	private EditText passwordEditText;// 密码输入框
	/**
	 * Created once per fragment instance and kept across onActivityCreated calls, so a rebuilt
	 * view does not restart the wait.
	 */
	private CodeCountdownTimer countdownTimer;
	private TextView errorTips;// 错误提示
	private Button getCodeButton;// 获取验证码按钮
	private TextView tipText;
	private TextView telNumText;
	private ConfirmDialog confirmDialog;
	/**
	 * Read from the "telnum" argument; shown on screen, sent with the report, verify, sign-up and
	 * reset requests, and stored as the user's city on success.
	 */
	public String telNum;// 手机号

	/**
	 * Written by worker threads from a failed response and read by onMessage for sendFailCode;
	 * verifyFailCode overwrites it with a fixed text.
	 */
	private String errorMessage;// 错误信息记录

	/**
	 * Codes switched on in onMessage; openInfoCode's value 9 is also posted as a literal by
	 * DialogClickListener, so the two must stay equal. sendOkCode has no case and falls to
	 * default.
	 */
	private final int submitCode = 0;// 点击确认按钮
	private final int verifyNextCode = 1;
	private final int verifyFailCode = 2;
	private final int registerOkCode = 3;
	private final int registerErrorCode = 4;
	private final int resetOkCode = 5;
	private final int finishCode = 6;
	private final int sendOkCode = 7;
	private final int sendFailCode = 8;
	private final int openInfoCode = 9;
	private CommonDialog loadingDialog;
	/**
	 * Set from the "pagetype" argument in onActivityCreated; DialogClickListener reads it directly
	 * from the same package.
	 */
	int pageType = 0;// 是否注册还是重置1注册2重置
	/**
	 * Whole seconds left on the resend wait, or -1 when none is running; onActivityCreated uses it
	 * to restore the button when the timer already exists.
	 */
	public long countdownSeconds = -1;
	
	/**
	 * Only pagetype is stored here; telNum comes from a "telnum" argument that this factory does
	 * not add, so callers put it into the same arguments bundle.
	 */
	public static VerifyCodeFragment newInstance(int type) {
		VerifyCodeFragment fragment = new VerifyCodeFragment();
		Bundle args = new Bundle();
		args.putInt("pagetype", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_regist_verifycode, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		verifyCodeEditText = (EditText) getView().findViewById(
				R.id.txtVerifyCode);
		passwordEditText = (EditText) getView().findViewById(
				R.id.password);
		errorTips = (TextView) getView().findViewById(
				R.id.errTips);
		getCodeButton = (Button) getView().findViewById(
				R.id.btnGetVerifyCode);
		telNumText = (TextView) getView().findViewById(
				R.id.txtTelNum);
		tipText = (TextView) getView().findViewById(
				R.id.tip1);
		if (getArguments() != null && getArguments().containsKey("telnum")) {
			telNum = getArguments().getString("telnum");
		}
		if (getArguments() != null && getArguments().containsKey("pagetype")) {
			pageType = getArguments().getInt("pagetype");
		}
		if (pageType == 2) {
			setTitleText("重置密码");
			tipText.setText("重置校验码已发送到手机：");
		} else {
			setTitleText("注册账号");
			tipText.setText("注册校验码已发送到手机：");
		}
		setButtonText("确定");
		getCodeButton.setOnClickListener(this);
		telNumText.setText(telNum);

		// The first attach starts a 60-second wait with one tick per second. On a later attach the
		// running timer is kept and the button is rebuilt from countdownSeconds: for example, 42
		// gives a disabled "42秒后再次获取", while -1 gives an enabled retry button.
		if (countdownTimer == null) {
			countdownTimer = new CodeCountdownTimer(
					60 * 1000, 1 * 1000);
			countdownTimer.start();
		} else {
			if (countdownSeconds > 0) {
				getCodeButton.setText(countdownSeconds + "秒后再次获取");
        		getCodeButton.setEnabled(false);
			}else{
        		getCodeButton.setText("重新获取验证码");
        		getCodeButton.setEnabled(true);
			}
		}

	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// The loading dialog stays up through verifyNextCode and is dismissed by whichever result
		// code ends the chain.
		case submitCode:
			loadingDialog = new CommonDialog(activity);
			loadingDialog.setLoading(true, "提交中...");
			loadingDialog.setCanceledOnTouchOutside(false);// 设置点击边缘是否可以取消。
			loadingDialog.show();
			new VerifyCodeThread().start();
			break;
		// The code check passed; the second request, which resends the same code, is picked by
		// pageType.
		case verifyNextCode:
			if (pageType == 2) {
				new ResetPasswordThread().start();
			} else {
				new SignUpThread().start();
			}
			break;
		// The server's message that the worker stored in errorMessage is replaced by a fixed text
		// here.
		case verifyFailCode:
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			errorMessage = "验证码错误";
			errorTips.setText(errorMessage);
			break;
		case registerOkCode:
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			showMessageDialog("用户注册成功！");
			break;
		case registerErrorCode:
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			errorMessage = "异常错误";
			errorTips.setText(errorMessage);
			break;
		case resetOkCode:
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			showMessageDialog("密码重置成功！");
			break;
		// Posted by ResetPasswordThread on any failure; it only dismisses the dialog, so no error
		// text is shown.
		case finishCode:
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			break;
		// Reached from DialogClickListener; replaces the splash_layout container with
		// UserInfoFragment and adds the transaction to the back stack.
		case openInfoCode:
			if (null != confirmDialog) {
				confirmDialog.dismiss();
			}
			UserInfoFragment fragment = UserInfoFragment.newInstance(1);
			fragment.setUserType(3);
			getFragmentManager()
			.beginTransaction().replace(R.id.splash_layout, fragment).addToBackStack(null).commit();
			break;
		case sendFailCode:
			// A request that reached no server brings no message.
			errorTips.setText(errorMessage != null ? errorMessage : "发送验证码失败，请重试");
			break;
		default:
			break;
		}
	}

	/**
	 * confirmDialog is kept in a field so that openInfoCode can dismiss it once the OK callback
	 * has chosen the next page.
	 */
	private void showMessageDialog(String message) {
		confirmDialog = new ConfirmDialog(getActivity());
		confirmDialog.setTitleText("提示");
		confirmDialog.setContentText(message);
		confirmDialog.setOkText("确定");
		confirmDialog.setOkCallback(new DialogClickListener(this));
		confirmDialog.show();
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.onMessage(msg);

	}

	/**
	 * Validates locally before any request. Both fields must be non-empty, and the trimmed
	 * password must be alphanumeric with at least 6 characters; "abc12" fails on length. length()
	 * counts raw characters, so a field holding only spaces passes the emptiness check.
	 */
	@Override
	protected void onButtonClicked() {
		super.onButtonClicked();
		if (verifyCodeEditText.length() < 1
				|| passwordEditText.length() < 1) {
			errorTips.setText("验证码及密码不能为空");
		} else {
			if (CommonUtils.isAlphanumeric(passwordEditText
					.getText().toString().trim())
					&& passwordEditText.getText().toString().trim().length() >= 6) {
				sendEmptyMessage(submitCode);
			} else {
				errorTips.setText("请输入6-18位密码，仅限字母和数字");
			}

		}

	}

	/**
	 * Hides the keyboard for both fields first. It then brings back the RegisterFragment tagged
	 * "send" if it still exists, and otherwise pops the back stack.
	 */
	@Override
	protected void onBackClicked() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(verifyCodeEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

		RegisterFragment fragment = (RegisterFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("send");
		if (fragment != null) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.splash_layout, fragment).addToBackStack(null).commit();
		} else {
			getActivity().getSupportFragmentManager().popBackStack();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Sends a new code and restarts the countdown at once, without waiting for the request's
		// result.
		case R.id.btnGetVerifyCode:
			new SendCodeThread().start();
			countdownTimer.start();
			break;
		}
	}

	/**
	 * Asks the server to send the code; the third argument is 5 for reset and 1 for sign-up, the
	 * same values VerifyCodeThread passes.
	 */
	class SendCodeThread extends Thread {
		@Override
		public void run() {
			ReportRequest request = new ReportRequest();
			ReportResponse response;
			if (pageType == 2) {
				response = request.report(telNum, 2, 5);
			} else {
				response = request.report(telNum, 2, 1);
			}
			// sendOkCode has no case in onMessage, so a successful send leaves the screen
			// unchanged.
			if (response.isSuccess()) {
				sendEmptyMessage(sendOkCode);
			} else {
				errorMessage = response.getMessage();
				sendEmptyMessage(sendFailCode);
			}

		}
	}

	/**
	 * Checks the typed code with the same pageType-dependent value, 5 or 1, that was used when it
	 * was sent.
	 */
	class VerifyCodeThread extends Thread {
		@Override
		public void run() {
			passwordEditText
					.getText().toString().trim();
			String verifyCode = verifyCodeEditText
					.getText().toString().trim();
			VerifyCodeRequest request = new VerifyCodeRequest();
			VerifyCodeResponse response;
			if (pageType == 2) {
				response = request.verify(2, telNum, verifyCode,
						5);
			} else {
				response = request.verify(2, telNum, verifyCode,
						1);
			}
			if (response.isSuccess()) {
				sendEmptyMessage(verifyNextCode);
			} else {
				errorMessage = response.getMessage();
				sendEmptyMessage(verifyFailCode);
			}
		}
	}

	/**
	 * Runs only after the code check passed. It signs up with the MD5 hex of the trimmed password,
	 * fills the current user from the result, switches to that user's database, then fetches the
	 * profile details.
	 */
	class SignUpThread extends Thread {
		@Override
		public void run() {
			String password = CommonUtils
					.md5Hex(passwordEditText.getText().toString().trim());
			String verifyCode = verifyCodeEditText
					.getText().toString().trim();
			SignUpClient signUpClient = new SignUpClient();
			SignUpResult result = signUpClient.signUp(2, telNum, verifyCode,
					password);
			if (result.isSuccess()) {
				User user = UserHolder.getCurrentUser();
				user.setUserId(result.getUserKey());
				user.setEmail(result.getSessionKey() + "");
				// The expiry string is parsed with this fixed pattern, and its epoch milliseconds
				// are stored as text in token.
				Date date = TimeFormatUtils.parseDate(result.getExpiresIn(),
						"yyyy-MM-dd'T'HH:mm:ss");
				user.setToken(date.getTime() + "");
				user.setCity(telNum);
				user.setProvince("3");
				user.setLevel(1);

				AppUtils.switchUserDatabase(activity, user);

				// 获取详细信息
				UserInfoRequest infoRequest = new UserInfoRequest();
				UserInfoResponse infoResponse = infoRequest.fetch(user
						.getUserId());
				// A failed profile fetch posts registerErrorCode even though the sign-up request
				// itself succeeded.
				if (infoResponse.isSuccess()) {
					user.setUserName(infoResponse.getNickname());
					user.setHeadUrl(infoResponse.getLogoImageHash());
					user.setNickname(infoResponse.getGender());
					user.setGender(infoResponse.getAge());

					// The row is updated and the avatar downloaded only when both userName and
					// nickname came back non-empty; registerOkCode is posted either way.
					if (!CommonUtils.isEmptyOrNull(user.getUserName())
							&& !CommonUtils.isEmptyOrNull(user.getNickname())) {
						ContentValues values = new ContentValues();
						values.put("userName",
								user.getUserName());
						values.put("userHeadUrl",
								user.getHeadUrl());
						values.put("sex", user.getNickname());
						values.put("age", user.getGender());
						values.put("state", user.getLevel());

						UserDao.getInstance().updateUsers(
								values,
								"userId=" + user.getUserId(), null);

						// The avatar is fetched as a 150 dp square converted to pixels, from the
						// image base URL plus headUrl, and saved under userDirPath with the same
						// name.
						int logo_size = AppUtils.dpToPx(activity, 150);
						ImageLoader.downloadImage(
								UrlPreferences.getPreferences().getImageUrl() + "/"
										+ user.getHeadUrl(),
								UserInfoFragment.userDirPath +
										user.getHeadUrl(), logo_size,
								logo_size);
					}
					sendEmptyMessage(registerOkCode);
				} else {
					sendEmptyMessage(registerErrorCode);
				}
			} else {
				sendEmptyMessage(registerErrorCode);
			}
		}
	}

	/**
	 * Follows the same steps as SignUpThread but uses the reset request, passing the phone number
	 * before the password; each failure posts finishCode.
	 */
	class ResetPasswordThread extends Thread {
		@Override
		public void run() {
			String password = CommonUtils
					.md5Hex(passwordEditText.getText().toString().trim());
			String verifyCode = verifyCodeEditText
					.getText().toString().trim();

			ResetPasswordRequest request = new ResetPasswordRequest();
			ResetPasswordResponse response = request.reset(telNum, 2,
					password, verifyCode);
			if (response.isSuccess()) {
				User user = UserHolder.getCurrentUser();
				user.setProvince("3");
				user.setCity(telNum);
				user.setUserId(response.getUserKey());
				user.setEmail(response.getSessionKey() + "");
				Date date = TimeFormatUtils.parseDate(response.getExpiresIn(),
						"yyyy-MM-dd'T'HH:mm:ss");
				user.setToken(date.getTime() + "");
				user.setLevel(1);
				AppUtils.switchUserDatabase(activity, user);

				// 获取详细信息
				UserInfoRequest infoRequest = new UserInfoRequest();
				UserInfoResponse infoResponse = infoRequest.fetch(user
						.getUserId());
				if (infoResponse.isSuccess()) {
					user.setUserName(infoResponse.getNickname());
					user.setHeadUrl(infoResponse.getLogoImageHash());
					user.setNickname(infoResponse.getGender());
					user.setGender(infoResponse.getAge());

					// If either name is empty, resetOkCode is still posted, and
					// DialogClickListener then opens the profile page instead of MainActivity.
					if (!CommonUtils.isEmptyOrNull(user.getUserName())
							&& !CommonUtils.isEmptyOrNull(user.getNickname())) {
						ContentValues values = new ContentValues();
						values.put("userName",
								user.getUserName());
						values.put("userHeadUrl",
								user.getHeadUrl());
						values.put("sex", user.getNickname());
						values.put("age", user.getGender());
						values.put("state", user.getLevel());

						UserDao.getInstance().updateUsers(
								values,
								"userId=" + user.getUserId(), null);

						int logo_size = AppUtils.dpToPx(activity, 150);
						ImageLoader.downloadImage(
								UrlPreferences.getPreferences().getImageUrl() + "/"
										+ user.getHeadUrl(),
								UserInfoFragment.userDirPath +
										user.getHeadUrl(), logo_size,
								logo_size);
					}
					sendEmptyMessage(resetOkCode);
				} else {
					sendEmptyMessage(finishCode);
				}
			} else {
				sendEmptyMessage(finishCode);
			}
		}
	}

	// 计时器类
	class CodeCountdownTimer extends CountDownTimer {
		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Sets countdownSeconds to -1 so that a later onActivityCreated shows the enabled retry
		 * button.
		 */
		@Override
		public void onFinish() {
			countdownSeconds = -1;
			getCodeButton.setText("重新获取验证码");
			getCodeButton.setEnabled(true);
		}

		/**
		 * Integer division floors the value, so 42,700 ms gives 42. A last tick under 1000 ms
		 * gives 0, which re-enables the button before onFinish runs.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setEnabled(false);
			countdownSeconds = millisUntilFinished / 1000;
			if (countdownSeconds < 1) {
				getCodeButton.setText("重新获取验证码");
				getCodeButton.setEnabled(true);
			} else {
				getCodeButton.setText(countdownSeconds + "秒后再次获取");
				getCodeButton.setEnabled(false);
			}
		}
	}
}
