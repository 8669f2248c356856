/*
 * Runnable whose run does nothing; it only keeps the SettingFragment it was built with.
 */
package com.zaltatro.community.setting;

class NoopRunnable implements Runnable {
	final SettingFragment fragment;
	NoopRunnable(SettingFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
	
	}
}
