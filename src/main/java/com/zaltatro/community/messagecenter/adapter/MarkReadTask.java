/*
 * Persists a read mark for one message's group id through the shared MessageDao; the voice click
 * runs it on its own thread so the database write stays off the UI thread.
 */
package com.zaltatro.community.messagecenter.adapter;

import com.zaltatro.community.db.dao.MessageDao;
import com.zaltatro.community.db.entity.MessageEx;

class MarkReadTask implements Runnable {

    final ItemClickListener listener;
    
    private final MessageEx message;

    
    MarkReadTask(ItemClickListener listener, MessageEx message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        MessageDao.getInstance().markRead(message.getGroupId());
    }
}
