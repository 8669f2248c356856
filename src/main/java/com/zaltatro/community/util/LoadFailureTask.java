/*
 * After a failed load, drops the task's callback from its loader by URL so it never fires, and
 * logs.
 */
package com.zaltatro.community.util;

import com.zaltatro.framework.component.log.VoiceLog;

class LoadFailureTask implements Runnable {
	final ImageLoader.LoadTask task;

	LoadFailureTask(ImageLoader.LoadTask task) {
		this.task = task;
	}

	public void run() {
		task.owner.callbacks.remove(task.url);
		VoiceLog.logDebugWithTag("111", "loadImageFromUrl faile.");
	}
}
