/*
 * Runs on a background thread to copy the current user's latest avatar URL and name into every
 * loaded message that refers to that user, then posts 0x00010001 so the adapter redraws.
 */
package com.zaltatro.community.messagecenter.adapter;

import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.community.user.UserHolder;

import java.util.List;

class UserInfoRefreshTask implements Runnable {

	final MessageAdapter adapter;
    
    UserInfoRefreshTask(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        adapter.currentUser = UserHolder.getCurrentUser();
        for (MessageEx message : (List<MessageEx>) adapter.messages) {
            // Rows whose last time equals the user id get the avatar URL and name that getView
            // reads (extra info and summary); rows whose sequence equals it get text and user
            // name.
            if (message.getLastTime() == adapter.currentUser.getUserId())
            {
                message.setExtraInfo(adapter.currentUser.getHeadUrl());
                message.setSummary(adapter.currentUser.getUserName());
            }
            
            if(message.getSequence()== adapter.currentUser.getUserId()){
                message.setText(adapter.currentUser.getHeadUrl());
                message.setUserName(adapter.currentUser.getUserName());
            }
        }
        adapter.postEmptyMessage(0x00010001);
    }
}
