/*
 * Posted by RejectedTaskHandler for a load task evicted from the queue; removes that task's
 * callback by URL and logs. The cast relies on the handler's instanceof check.
 */
package com.zaltatro.community.util;

import com.zaltatro.framework.component.log.VoiceLog;

class RejectedTaskRunnable implements Runnable {

	final RejectedTaskHandler handler;
	private final Runnable task;

	RejectedTaskRunnable(RejectedTaskHandler handler, Runnable task) {
		this.handler = handler;
		this.task = task;
	}

	public void run() {
		handler.owner.callbacks.remove(((ImageLoader.LoadTask) task).url);
		VoiceLog.logDebugWithTag("111", "---rejected task.");
	}
}
