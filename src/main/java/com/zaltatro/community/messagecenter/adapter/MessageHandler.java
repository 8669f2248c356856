/*
 * Handler that forwards each message it receives to the owning ListAdapter2's onMessage on the
 * handler's thread.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {

	final ListAdapter2 adapter;

	MessageHandler(ListAdapter2 adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		adapter.onMessage(msg);
	}
	
}
