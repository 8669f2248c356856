/*
 * Handler that dismisses its PopupMenuBarView when it receives message 256 and passes every other
 * message to the base Handler. Because it is built without a Looper argument, it runs on the
 * creating thread's Looper.
 */
package com.zaltatro.community.views;

import android.os.Handler;
import android.os.Message;

class PopupMenuBarDismissHandler extends Handler {

    final PopupMenuBarView menuBarView;

    PopupMenuBarDismissHandler(PopupMenuBarView popupmenubarview) {
        menuBarView = popupmenubarview;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 256:
                menuBarView.dismiss();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
