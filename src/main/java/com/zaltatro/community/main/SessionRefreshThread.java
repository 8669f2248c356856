/*
 * Renews the session on a background thread by logging in again with the current user's stored
 * province, signature and city. A success for the same user id saves the new session key and its
 * expiry in millis on the user and in the users table. Any other result asks MainActivity to force
 * a new login.
 */
package com.zaltatro.community.main;

import android.content.ContentValues;

import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.ThirdPartyLoginRequest;
import com.zaltatro.community.util.TimeFormatUtils;

import java.util.Date;

class SessionRefreshThread extends Thread {
    final MainActivity outerActivity;

    SessionRefreshThread(MainActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void run() {
        User current = UserHolder.getCurrentUser();
        long userKey = current.getUserId();
        ThirdPartyLoginRequest requestor = new ThirdPartyLoginRequest();
        ThirdPartyLoginRequest.ThirdPartyLoginResponse response = requestor.login(current.getProvince(),
                current.getSignature(),
                current.getCity());
        // A response for a different user id counts as a failure.
        if (response.isSuccess() && userKey == response.getUserKey()) {
            current.setEmail(response.getSessionKey());

            // The expiry text is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and stored as epoch
            // millis in the token field.
            Date d = TimeFormatUtils.parseDate(response.getExpiresIn(), "yyyy-MM-dd'T'HH:mm:ss");
            current.setToken(String.valueOf(d.getTime()));
            ContentValues values = new ContentValues();
            values.put("sessionId", current.getEmail());
            values.put("sessionExpiresTime",
                    current.getToken());
            // Only the row whose userId matches is updated, and only its two session columns.
            UserDao.getInstance().updateUsers(values,
                    "userId=" + current.getUserId(), null);
        } else {
            // 刷新失败时强制重新登录
            outerActivity.sendEmptyMessage(65541);
        }
    }
}
