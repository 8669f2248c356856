/*
 * Handler that dismisses a PopupFilterView when it gets a message with what 256; any other message
 * goes to the default Handler handling.
 */
package com.zaltatro.community.discover;

import android.os.Handler;
import android.os.Message;

class FilterDismissHandler extends Handler {
    final PopupFilterView popupView;

    FilterDismissHandler(PopupFilterView popupView) {
        this.popupView = popupView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Senders must use exactly 256; the no-argument Handler binds to the Looper of the
            // thread that constructs it.
            case 256:
                popupView.dismiss();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

}
