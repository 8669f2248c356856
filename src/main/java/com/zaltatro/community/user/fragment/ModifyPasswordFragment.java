/*
 * Lets a signed-in user change their password. When the title button is pressed, the two inputs
 * are checked, a loading dialog is shown and code 0 is posted; handleWorkerMessage answers that
 * code by starting a PasswordUpdateThread. The thread hashes both passwords, calls
 * ChangePasswordRequest, and sends code 1 or 2 back to onMessage. onMessage closes the loading
 * dialog and then either shows a success dialog, whose OK closes the fragment, or an error text.
 * onActivityCreated must run first, because it binds the views and loads the current user.
 */
package com.zaltatro.community.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.ChangePasswordRequest;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.views.ConfirmDialog;
import com.zaltatro.framework.component.base.BaseTitleFragment;

/**
 * 修改用户密码界面
 *
 */
public class ModifyPasswordFragment extends
		BaseTitleFragment implements OnClickListener {
	private TextView oldPswView;
	private TextView newPswView;
	private TextView errTipsView;
	private User currentUser;
	private View rootView4;
	/**
	 * Created on each valid submit and dismissed in onMessage; it stays null until the first
	 * submit.
	 */
	private CommonDialog loadingDialog;
	
    public static ModifyPasswordFragment newInstance(int index) {
    	ModifyPasswordFragment myPageFragment = new ModifyPasswordFragment();
    	myPageFragment.setIndexArgument(index);
        return myPageFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_modifyuserpsw, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up from getView(), so this only works after onCreateView has inflated
		// the layout.
		rootView4 = getView();
		activity = getActivity();
		oldPswView = (TextView) rootView4.findViewById(R.id.oldpsw);
		newPswView = (TextView) rootView4.findViewById(R.id.newpsw);
		errTipsView = (TextView) rootView4.findViewById(R.id.errTips);
		setButtonText("确定");
		setTitleText("修改密码");
		currentUser = UserHolder.getCurrentUser();
		// Stops at once when no user is signed in, since PasswordUpdateThread reads this user's
		// id.
		if (currentUser == null) {
			throw new IllegalStateException("用法不合法");
		}
	}

	/**
	 * The OK callback calls hideInputAndClose, so confirming the dialog also leaves the screen.
	 */
	private void showTipDialog(String info) {

		ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setTitleText("提示");
		dialog.setContentText(info);
		dialog.setOkText("确定");
		dialog.setOkCallback(new ModifyPasswordClickListener(this));
		dialog.show();
	}

	/**
	 * Codes 1 and 2 come from PasswordUpdateThread; code 2 is sent for any result whose isSuccess
	 * is false. Other codes are ignored.
	 */
	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 1: // 密码修改成功
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			this.showTipDialog("用户密码修改成功！");
			break;
		case 2: // 旧密码不对
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			errTipsView.setText("旧密码不匹配，请重新输入");
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Both inputs are trimmed before hashing with md5Hex, the same trimming onButtonClicked used
	 * when it checked them.
	 */
	class PasswordUpdateThread extends Thread {
		@Override
		public void run() {
			int userId = (int)ModifyPasswordFragment.this.currentUser.getUserId();
			String oldPsw = CommonUtils.md5Hex(ModifyPasswordFragment.this.oldPswView.getText().toString().trim());
			String newPsw = CommonUtils.md5Hex(ModifyPasswordFragment.this.newPswView.getText().toString().trim());
			
			ChangePasswordRequest request = new ChangePasswordRequest();
			if (request.changePassword(userId, oldPsw, newPsw).isSuccess()) {
				sendEmptyMessage(1);
			} else {
				sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Each code-0 message starts a new thread, so two submits start two separate requests.
	 */
	@Override
	protected void handleWorkerMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			PasswordUpdateThread passwordUpdateThread = new PasswordUpdateThread();
			passwordUpdateThread.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Submission goes through onButtonClicked, so this listener does nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
    /**
     * Hides the keyboard for both fields before popping, the same steps as hideInputAndClose.
     */
    @Override
    protected void onBackClicked() {
    	InputMethodManager imm = (InputMethodManager) getActivity()
    	.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(oldPswView.getWindowToken(), 0);

    	imm.hideSoftInputFromWindow(newPswView.getWindowToken(), 0);
    	getActivity().getSupportFragmentManager().popBackStack();
    }

	/**
	 * Package-private so ModifyPasswordClickListener can call it.
	 */
	final void hideInputAndClose() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oldPswView.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(newPswView.getWindowToken(), 0);
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * The checks run in order and only the first failure is shown. For example, "abc" fails the
	 * length check, and "abc12!" passes length 6 but fails the alphanumeric check.
	 */
	@Override
	protected void onButtonClicked() {
		super.onButtonClicked();
		if (TextUtils.isEmpty(oldPswView.getText().toString().trim())) {
			errTipsView.setText("旧密码不能为空");
		} else if (TextUtils.isEmpty(newPswView.getText().toString().trim())) {
			errTipsView.setText("新密码不能为空");
		} else if (newPswView.getText().toString().trim().length() < 6) {
			errTipsView.setText("请输入6-18位密码，仅限字母和数字");
		} else if (!CommonUtils.isAlphanumeric(newPswView
				.getText().toString().trim())) {
			errTipsView.setText("请输入6-18位密码，仅限字母和数字");
		} else {
			// Clears any earlier error before the request starts.
			errTipsView.setText("");
			this.loadingDialog = new CommonDialog(this.activity);
			this.loadingDialog.setLoading(true, "提交中...");
			this.loadingDialog.show();
			sendWorkerEmptyMessage(0);
		}
	}
}
