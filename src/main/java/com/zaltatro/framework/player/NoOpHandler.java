/*
 * Handler with no cases, so every message it receives is dropped.
 */
package com.zaltatro.framework.player;

import android.os.Handler;
import android.os.Message;

/**
 * 占位处理器。
 */
class NoOpHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		}
	}
}
