/*
 * Handles the two actions that MainActivity.onCreate registers: a new notification may switch to
 * the message tab, and a record request opens RecordFragmentActivity.
 */
package com.zaltatro.community.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.community.R;

class MainBroadcastReceiver extends BroadcastReceiver {
    final MainActivity outerActivity;

    MainBroadcastReceiver(MainActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zaltatro.community.new_notification".equals(action)) {
            // A missing cmd extra reads as -1.
            int cmd = intent.getIntExtra("cmd", -1);
            // Only a cmd equal to the counter's NOTIFY_CMD switches to the message tab. Every
            // other cmd is ignored.
            if (cmd == outerActivity.messageCenter.NOTIFY_CMD) {
                // Checking the radio button runs onCheckedChanged, which moves the pager to page
                // 1.
                outerActivity.mainRadioGroup.check(R.id.message);
            }
        } else if ("com.zaltatro.community.open.record_activity".equals(action)) {
            outerActivity.openRecordActivity();
        }
    }
}
