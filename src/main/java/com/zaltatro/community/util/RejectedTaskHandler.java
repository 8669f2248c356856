/*
 * When the loader's pool rejects a task, discards the oldest queued task and resubmits the new
 * one; an evicted LoadTask has its callback removed on the loader's handler. After shutdown, the
 * new task is dropped.
 */
package com.zaltatro.community.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectedTaskHandler implements RejectedExecutionHandler {
	final ImageLoader owner;

	RejectedTaskHandler(ImageLoader owner) {
		this.owner = owner;
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		if (!executor.isShutdown()) {
			Runnable evicted = (Runnable) executor.getQueue().poll();
			if (evicted instanceof ImageLoader.LoadTask) {
				owner.handler.post(new RejectedTaskRunnable(this, evicted));
			}
			executor.execute(r);
		}
	}
}
