/*
 * Relays a notification's cmd as a new_notification broadcast, which MainBroadcastReceiver
 * handles, and shows no screen of its own.
 */
package com.zaltatro.community.main;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.community.common.ShuoBaBaseFragmentActivity;

/**
 * 将通知点击带来的cmd以广播转发，然后直接finish()
 */
public class NotificationActivity extends ShuoBaBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = new Intent();
            intent.setAction("com.zaltatro.community.new_notification");
            // A missing cmd is forwarded as -1; finish runs even when there is no intent.
            int cmd = getIntent().getIntExtra("cmd", -1);
            intent.putExtra("cmd", cmd);
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Both audio overrides return false for this short-lived relay.
     */
    @Override
    public boolean isSpeakerAllowed() {
        return false;
    }

    @Override
    public boolean isEarpieceAllowed() {
        return false;
    }
}
