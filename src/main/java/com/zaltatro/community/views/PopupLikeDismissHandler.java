/*
 * Handler that dismisses its PopupLikeView when it receives message 256 and passes every other
 * message to the base Handler. Because it is built without a Looper argument, it runs on the
 * creating thread's Looper.
 */
package com.zaltatro.community.views;

import android.os.Handler;
import android.os.Message;

class PopupLikeDismissHandler extends Handler {

    final PopupLikeView popupView;

    PopupLikeDismissHandler(PopupLikeView popupmenubarview) {
        popupView = popupmenubarview;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 256:
                popupView.dismiss();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
