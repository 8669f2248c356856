/*
 * Forwards each message received on the looper of the thread that built it to
 * BaseFragmentActivity.onMessage, after Handler's default handling.
 */
package com.zaltatro.framework.component.base;

import android.os.Handler;
import android.os.Message;

class ActivityMessageHandler extends Handler {
    final BaseFragmentActivity activity;

    ActivityMessageHandler(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.activity.onMessage(msg);
    }
}
