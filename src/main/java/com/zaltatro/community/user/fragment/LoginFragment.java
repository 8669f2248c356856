/*
 * Login screen offering phone-and-password login plus third-party authorization through the
 * ShareSDK AbstractWeibo API for Sina Weibo and QZone. Clicks arrive in onClick, network calls run
 * on worker threads, and every outcome is reported back as a sendEmptyMessage code that onMessage
 * turns into toasts, error tips, dialog dismissal or navigation. The password path goes through
 * the 0x0a message, then PasswordLoginThread, which saves loginResult, then UserInfoThread. The
 * third-party path goes onComplete, then UserInfoLoadThread, then loadUserInfo. Both paths fill
 * the same User from UserHolder.getCurrentUser() and finish in MainActivity, in UserInfoFragment
 * for an incomplete profile, or in an error message.
 */
package com.zaltatro.community.user.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.register.RegisterFragment;
import com.zaltatro.community.setting.AboutFragment;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.LoginRequest;
import com.zaltatro.community.user.account.LoginRequest.LoginResponse;
import com.zaltatro.community.user.account.ThirdPartyLoginRequest;
import com.zaltatro.community.user.account.ThirdPartyLoginRequest.ThirdPartyLoginResponse;
import com.zaltatro.community.user.account.UserInfoRequest;
import com.zaltatro.community.user.account.UserInfoRequest.UserInfoResponse;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.component.base.BaseFragment;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Acts as click listener for every button and as ShareSDK callback for both platforms, so all
 * authorization results from either platform come back through onComplete, onCancel and onError.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener,
		WeiboActionListener {
	private TextView signupView;
	/**
	 * Root view returned by getView(); child views are looked up from it once the activity exists.
	 */
	private View rootView2;
	/**
	 * Cached host activity, used by the worker threads for the database switch, dp conversion and
	 * the loading dialog.
	 */
	private Activity activity;
	/**
	 * The input and tip views that follow have package access because the focus listeners and text
	 * watchers in this package write to them directly.
	 */
	EditText usernameEdit;
	EditText passwordEdit;
	Button loginButton;
	ImageView clearUsernameButton;
	ImageView clearPasswordButton;
	TextView errorTipsView;
	TextView resetPswView;
	/**
	 * Replaced by a new dialog on HANDLE_LOGIN_START and on 0x0a; most failure and success
	 * messages dismiss it if it is non-null.
	 */
	private CommonDialog loadingDialog;
	/**
	 * Set by PasswordLoginThread only on success, just before it posts
	 * HANDLE_PASSWORD_LOGIN_SUCCESS; UserInfoThread, started from that message, reads it, so it is
	 * always set when read.
	 */
	private LoginResponse loginResult;

	public LoginFragment() {

	}

	/**
	 * The index is stored through the base class's argument helper.
	 */
	public static LoginFragment newInstance(int index) {
		LoginFragment fragment = new LoginFragment();
		fragment.setIndexArgument(index);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_login, container, false);
		return view;
	}

	/**
	 * Views are bound here rather than in onCreateView(), which only inflates the layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView2 = getView();
		activity = getActivity();
		// Paired with AbstractWeibo.stopSDK in onDestroy().
		AbstractWeibo.initSDK(activity);
		Button sinaLogin = (Button) rootView2.findViewById(R.id.sinaLogin);
		Button qqLogin = (Button) rootView2.findViewById(R.id.QQLogin);
		usernameEdit = (EditText) rootView2.findViewById(R.id.username);
		passwordEdit = (EditText) rootView2.findViewById(R.id.psw);
		loginButton = (Button) rootView2.findViewById(R.id.btnLogin);
		clearUsernameButton = (ImageView) rootView2
				.findViewById(R.id.deleteUserName);
		clearPasswordButton = (ImageView) rootView2
				.findViewById(R.id.deletePsw);
		errorTipsView = (TextView) rootView2.findViewById(R.id.errortips);
		resetPswView = (TextView) rootView2.findViewById(R.id.resetPsw);
		signupView = (TextView) rootView2.findViewById(R.id.signup);
		sinaLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		ImageView info = (ImageView) rootView2.findViewById(R.id.info);
		info.setOnClickListener(this); 
		loginButton.setOnClickListener(this);
		signupView.setOnClickListener(this);
		resetPswView.setOnClickListener(this);
		clearUsernameButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		// The four helpers all hold this fragment; both watchers apply the same enable rule for
		// the login button, so an edit to either field re-evaluates it.
		usernameEdit.setOnFocusChangeListener(new UsernameFocusListener(this));
		passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
		usernameEdit.addTextChangedListener(new UsernameTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		// Every click is blocked while offline, including the clear buttons and the info icon, and
		// only a toast is shown.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_tips, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (v.getId()) {
		case R.id.sinaLogin:
			// The name "SinaWeibo" must match the string compared in onComplete, which maps it to
			// login channel 2.
			AbstractWeibo weibo = AbstractWeibo.getWeibo(
					activity.getApplicationContext(), "SinaWeibo");
			weibo.SSOSetting(true);
			weibo.setWeiboActionListener(this);
			weibo.authorize();
			break;
		// QZone gets no SSOSetting call; any name other than "SinaWeibo" falls back to channel 1
		// in onComplete.
		case R.id.QQLogin:
			AbstractWeibo qzone = AbstractWeibo.getWeibo(
					activity.getApplicationContext(), "QZone");
			qzone.setWeiboActionListener(this);
			qzone.authorize();
			break;

		case R.id.info:
			// Closes the keyboard for both fields, then adds the about page on top of
			// splash_layout with a back-stack entry, so Back returns to this login form.
			InputMethodManager manager3 = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager3.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
			manager3.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			AboutFragment aboutFragment = AboutFragment.newInstance(2);
			getFragmentManager().beginTransaction().add(R.id.splash_layout, aboutFragment).addToBackStack((String) null).commit();
			break;
		case R.id.deleteUserName:
			// Setting empty text also fires UsernameTextWatcher, which disables the login button
			// and hides the clear icon.
			usernameEdit.setText("");
			clearUsernameButton.setVisibility(View.GONE);
			errorTipsView.setVisibility(View.GONE);
			resetPswView.setVisibility(View.GONE);
			break;
		case R.id.deletePsw:
			passwordEdit.setText("");
			clearPasswordButton.setVisibility(View.GONE);
			errorTipsView.setVisibility(View.GONE);
			resetPswView.setVisibility(View.GONE);
			break;
		case R.id.resetPsw:
			// Reset-password and sign-up both open RegisterFragment with the typed number as
			// "telnum"; only "pagetype" differs, 2 here and 1 for sign-up.
			RegisterFragment target = RegisterFragment.newInstance(0);
			Bundle bundle3 = new Bundle();
			bundle3.putString("telnum", usernameEdit.getText().toString());
			bundle3.putInt("pagetype", 2);
			target.setArguments(bundle3);
			getFragmentManager().beginTransaction().replace(R.id.splash_layout, target, "send").addToBackStack((String) null)
					.commit();
			break;
			// 本地登录
		case R.id.btnLogin:
			// Validation is deferred to the 0x0a handler in onMessage, which checks the phone
			// number before any request is made.
			sendEmptyMessage(0x0a);
			break;
		case R.id.signup:
			target = RegisterFragment.newInstance(0);
			Bundle bundle = new Bundle();
			bundle.putString("telnum", usernameEdit.getText().toString());
			bundle.putInt("pagetype", 1);
			target.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.splash_layout, target, "send").addToBackStack((String) null)
					.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Second step of password login: turns loginResult into the current User, switches the user
	 * database, fetches the profile and picks the outcome message.
	 */
	class UserInfoThread extends Thread {

		@Override
		public void run() {
			String userName = usernameEdit.getText().toString().trim();
			int userId = loginResult.getUserKey();
			int sessionKey = loginResult.getSessionKey();
			String token = loginResult.getExpiresIn();
			User user = UserHolder.getCurrentUser();
			// User fields are reused: city holds the login name, province the channel, email the
			// session key and token the expiry as epoch milliseconds.
			user.setCity(userName);
			// login channel 3: phone number and password
			user.setProvince("3");
			user.setUserId(userId);
			user.setEmail(String.valueOf(sessionKey));
			// The server's expiry text is parsed with the ISO-like pattern and stored as a
			// millisecond count string.
			Date dt = TimeFormatUtils.parseDate(token, "yyyy-MM-dd'T'HH:mm:ss");
			user.setToken(String.valueOf(dt.getTime()));
			user.setLevel(1);

			// Runs before the profile fetch and the UserDao update below.
			AppUtils.switchUserDatabase(activity, user);

			long ownId = user.getUserId();
			UserInfoResponse infoResp = new UserInfoRequest().fetch(ownId);
			if (infoResp.isSuccess()) {
				// The response is mapped across fields: nickname goes into userName, logo hash
				// into headUrl, gender into nickname and age into gender.
				user.setUserName(infoResp.getNickname());
				user.setHeadUrl(infoResp.getLogoImageHash());
				user.setNickname(infoResp.getGender());
				user.setGender(infoResp.getAge());
				// An empty server nickname or gender counts as an incomplete profile: the dialog
				// is dismissed and UserInfoFragment opens with user type 3, while the third-party
				// path uses 1.
				if (CommonUtils.isEmptyOrNull(user.getUserName())
						|| CommonUtils.isEmptyOrNull(user.getNickname())) {
					sendEmptyMessage(HANDLE_INFECT_USER);
					UserInfoFragment userInfo = UserInfoFragment
							.newInstance(1);
					userInfo.setUserType(3);
					getFragmentManager().beginTransaction().add(R.id.splash_layout, userInfo)
							.addToBackStack((String) null).commit();

				} else {
					ContentValues values = new ContentValues();
					values.put("userName", user.getUserName());
					values.put("userHeadUrl", user.getHeadUrl());
					// "sex" and "age" come from nickname and gender because of the cross-mapping
					// above; "state" is the level 1 set earlier.
					values.put("sex", user.getNickname());
					values.put("age", user.getGender());
					values.put("state", user.getLevel());
					UserDao
							.getInstance()
							.updateUsers(values,
									"userId=" + user.getUserId(),
									null);

					// 150 dp converted to pixels, used as both the width and the height of the
					// avatar download.
					int screenHeight = AppUtils.dpToPx(activity, 150);
					// URL is the configured image base plus "/" plus the head hash; the file is
					// saved under UserInfoFragment.userDirPath with the same hash as its name.
					ImageLoader.downloadImage(
							UrlPreferences.getPreferences().getImageUrl() + "/"
									+ user.getHeadUrl(),
							UserInfoFragment.userDirPath + user.getHeadUrl(),
							screenHeight, screenHeight);

					sendEmptyMessage(HANDLE_LOGIN_SUCCESS);
				}
			} else {
				sendEmptyMessage(HANDLE_LOGIN_LOAD_INFO_FAILED);
			}
		}
	}

	// 密码登录线程
	class PasswordLoginThread extends Thread {

		@Override
		public void run() {
			// The trimmed password is hashed with MD5 and sent with login type 2; the plain
			// password is not passed to the request.
			String userName = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			String MD5Password = CommonUtils.md5Hex(password);
			int loginType = 2;
			LoginResponse loginResponse = new LoginRequest().login(userName, loginType,
					MD5Password);
			if (loginResponse.isSuccess()) {
				loginResult = loginResponse;
				sendEmptyMessage(HANDLE_PASSWORD_LOGIN_SUCCESS);
			} else {
				int errorCode = loginResponse.getErrorCode();
				// Error codes map as follows: -1001 means the account is not registered, 0 means a
				// connection failure, and any other code is treated as a wrong password.
				if (errorCode == -1001) {
					sendEmptyMessage(HANDLE_LOGIN_NO_USER);
				} else if (errorCode == 0) {
					sendEmptyMessage(HANDLE_LOGIN_HTTP_ERROR);
				} else {
					sendEmptyMessage(HANDLE_LOGIN_USER_PASSWORD_ERROR);
				}
			}
		}
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		sendEmptyMessage(HANDLE_LOGIN_CANCEL);
	}

	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap res) {
		// Posted first so the loading dialog is up while the server login and the profile fetch
		// run.
		sendEmptyMessage(HANDLE_LOGIN_START);
		// login channel: 1 = QZone, 2 = Sina Weibo
		int channelId = 1;
		if (weibo.getName().equals("SinaWeibo")) {
			channelId = 2;
		} else if (weibo.getName().equals("QZone")) {
			channelId = 1;
		}

		User user = UserHolder.getCurrentUser();
		// Stores the platform id in city, the channel in province, the access token in signature
		// and the expiry in birthday; loadUserInfo reads the first three back from the same User.
		user.setCity(weibo.getDb().getWeiboId());
		user.setProvince(String.valueOf(channelId));
		user.setSignature(weibo.getDb().getToken());
		user.setBirthday(String.valueOf(weibo.getDb().getExpiresTime()));
		new UserInfoLoadThread().start();
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable error) {
		// Only a toast follows; no dialog is open at this point, because onComplete is what shows
		// it.
		sendEmptyMessage(HANDLE_LOGIN_FAILED);
	}

	/**
	 * Moves loadUserInfo and its network requests off the SDK callback.
	 */
	class UserInfoLoadThread extends Thread {

		@Override
		public void run() {
			User user = UserHolder.getCurrentUser();
			loadUserInfo(user);
		}
	}

	/**
	 * Exchanges the platform token for a server session, then follows the same profile steps as
	 * UserInfoThread; a failed exchange posts HANDLE_LOGIN_EXCEPTION.
	 */
	private void loadUserInfo(User user) {
		ThirdPartyLoginResponse loginResp = new ThirdPartyLoginRequest().login(
				user.getProvince(), user.getSignature(), user.getCity());
		if (loginResp.isSuccess()) {
			user.setUserId(loginResp.getUserKey());
			user.setEmail(loginResp.getSessionKey());
			Date dt = TimeFormatUtils.parseDate(loginResp.getExpiresIn(),
					"yyyy-MM-dd'T'HH:mm:ss");
			user.setToken(String.valueOf(dt.getTime()));
			user.setLevel(1);

			AppUtils.switchUserDatabase(activity, user);

			long ownId = user.getUserId();
			UserInfoResponse infoResp = new UserInfoRequest().fetch(ownId);
			if (infoResp.isSuccess()) {
				user.setUserName(infoResp.getNickname());
				user.setHeadUrl(infoResp.getLogoImageHash());
				user.setNickname(infoResp.getGender());
				user.setGender(infoResp.getAge());
				if (CommonUtils.isEmptyOrNull(user.getUserName())
						|| CommonUtils.isEmptyOrNull(user.getNickname())) {
					sendEmptyMessage(HANDLE_INFECT_USER);
					UserInfoFragment userInfo = UserInfoFragment
							.newInstance(1);
					userInfo.setUserType(1);
					getFragmentManager().beginTransaction().add(R.id.splash_layout, userInfo)
							.addToBackStack((String) null).commit();

				} else {
					ContentValues values = new ContentValues();
					values.put("userName", user.getUserName());
					values.put("userHeadUrl", user.getHeadUrl());
					values.put("sex", user.getNickname());
					values.put("age", user.getGender());
					values.put("state", user.getLevel());
					UserDao
							.getInstance()
							.updateUsers(values,
									"userId=" + user.getUserId(),
									null);

					int screenHeight = AppUtils.dpToPx(activity, 150);
					ImageLoader.downloadImage(
							UrlPreferences.getPreferences().getImageUrl() + "/"
									+ user.getHeadUrl(),
							UserInfoFragment.userDirPath + user.getHeadUrl(),
							screenHeight, screenHeight);

					sendEmptyMessage(HANDLE_LOGIN_SUCCESS);
				}
			} else {
				sendEmptyMessage(HANDLE_LOGIN_LOAD_INFO_FAILED);
			}
		} else {
			sendEmptyMessage(HANDLE_LOGIN_EXCEPTION);
		}
	}

	/**
	 * Single dispatch point for the worker threads' result codes and for the button's 0x0a
	 * request.
	 */
	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_LOGIN_FAILED:
			showToast("授权出错，请检查网络连接");
			break;

		case HANDLE_LOGIN_CANCEL:
			showToast("取消登录");
			break;

		case HANDLE_LOGIN_EXCEPTION:
			showToast("登录异常");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;

		case HANDLE_LOGIN_START:
			loadingDialog = new CommonDialog(activity);
			loadingDialog.setLoading(true, "正在登录...");
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			break;

		case HANDLE_LOGIN_SUCCESS:
			// Reloads the notification counter, then starts MainActivity and finishes the host
			// activity, so Back does not return to login.
			NotificationCounter.getInstance(getActivity()).reload();
			showToast("登录成功");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Intent intent4 = new Intent(activity, MainActivity.class);
			startActivity(intent4);
			activity.finish();
			break;

		case HANDLE_LOGIN_LOAD_INFO_FAILED:
			showToast("获取用户信息失败,请稍后再试");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;

		case HANDLE_INFECT_USER:
			showToast("请完善个人信息");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;

		case 0x0a:
			// A number rejected by isValidPhone shows the tip and returns before any dialog or
			// thread is created.
			if (CommonUtils.isValidPhone(usernameEdit.getText().toString()) == false) {
				errorTipsView.setText("号码有误，请输入正确手机号码");
				errorTipsView.setVisibility(View.VISIBLE);
				resetPswView.setVisibility(View.GONE);
				return;
			} else {
				errorTipsView.setVisibility(View.GONE);
				resetPswView.setVisibility(View.GONE);
			}

			loadingDialog = new CommonDialog(activity);
			loadingDialog.setLoading(true, "正在登录...");
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			new PasswordLoginThread().start();
			break;

		// The success toast appears before the profile fetch; the dialog stays open until
		// UserInfoThread posts its final code.
		case HANDLE_PASSWORD_LOGIN_SUCCESS:
			showToast("登录成功");
			new UserInfoThread().start();
			break;

		// Wrong password is the only case that reveals the reset-password link.
		case HANDLE_LOGIN_USER_PASSWORD_ERROR:
			errorTipsView.setText("登录密码错误");
			errorTipsView.setVisibility(View.VISIBLE);
			resetPswView.setVisibility(View.VISIBLE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;
		case HANDLE_LOGIN_NO_USER:
			errorTipsView.setText("该账号未注册");
			errorTipsView.setVisibility(View.VISIBLE);
			resetPswView.setVisibility(View.GONE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;
		case HANDLE_LOGIN_HTTP_ERROR:
			errorTipsView.setText("连接失败，请检查网络连接");
			errorTipsView.setVisibility(View.VISIBLE);
			resetPswView.setVisibility(View.GONE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Result codes shared by the worker threads and onMessage; they must stay distinct from one
	 * another and from 0x0a (10), which the login button uses.
	 */
	public static final int HANDLE_LOGIN_FAILED = 3;
	public static final int HANDLE_LOGIN_CANCEL = 4;
	public static final int HANDLE_LOGIN_START = 6;
	public static final int HANDLE_LOGIN_SUCCESS = 0;
	public static final int HANDLE_LOGIN_EXCEPTION = 5;
	public static final int HANDLE_LOGIN_LOAD_INFO_FAILED = 2;
	public static final int HANDLE_INFECT_USER = 101;
	public static final int HANDLE_PASSWORD_LOGIN_SUCCESS = 11;
	public static final int HANDLE_LOGIN_NO_USER = 13;
	public static final int HANDLE_LOGIN_HTTP_ERROR = 14;
	public static final int HANDLE_LOGIN_USER_PASSWORD_ERROR = 12;

	/**
	 * Stops the SDK started in onActivityCreated() before the base teardown.
	 */
	@Override
	public void onDestroy() {
		AbstractWeibo.stopSDK(getActivity());
		super.onDestroy();
	}
}
