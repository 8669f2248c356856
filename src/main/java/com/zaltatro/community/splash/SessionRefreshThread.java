/*
 * Refreshes the session on a background thread through a third-party login made with the user's
 * province, signature and city fields. On success it stores the session key in the email field and
 * the expiry in the token field, then saves both to the user's row. It reports to EntryActivity
 * with message 1 or 5.
 */
package com.zaltatro.community.splash;

import android.content.ContentValues;

import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.ThirdPartyLoginRequest;
import com.zaltatro.community.util.TimeFormatUtils;

import java.util.Date;

class SessionRefreshThread extends Thread {
	final EntryActivity activity;

	SessionRefreshThread(EntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		User user = UserHolder.getCurrentUser();
		ThirdPartyLoginRequest req = new ThirdPartyLoginRequest();
		ThirdPartyLoginRequest.ThirdPartyLoginResponse rs = req.login(user.getProvince(),
				user.getSignature(), user.getCity());
		if (rs.isSuccess())
		{
			user.setEmail(rs.getSessionKey());
			Date date = TimeFormatUtils.parseDate(rs.getExpiresIn(),
					"yyyy-MM-dd'T'HH:mm:ss");
			// Stored as decimal epoch milliseconds, so checkUserState can parse the value back and
			// compare it with the current time.
			user.setToken(date.getTime() + "");

			ContentValues values = new ContentValues();
			values.put("sessionId", user.getEmail());
			values.put("sessionExpiresTime",
					user.getToken());
			UserDao.getInstance().updateUsers(values,
					"userId=" + user.getUserId(),
					null);

			// 1: 跳转到主页
			activity.sendEmptyMessage(1);
		} else {
			// 5: 获取session失败
			activity.sendEmptyMessage(5);
		}
	}
}
