/*
 * Delayed task that reaches the activity through its parent listener, recycles the activity's
 * bitmaps, then finishes it.
 */
package com.zaltatro.community.record.ui;

class FinishActivityRunnable implements Runnable {

	final DismissAndFinishClickListener parent;

	FinishActivityRunnable(DismissAndFinishClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.recycleBitmaps();
		parent.activity.finish();
	}
}
