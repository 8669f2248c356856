/*
 * Handler that shrinks the XHeadListView header toward headerHeight. Each message 1 takes 30
 * pixels off the header height and posts the next step, until the height falls below headerHeight.
 */
package com.zaltatro.community.views;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

class XHeadListViewScrollHandler extends Handler {

    final XHeadListView listView;

    XHeadListViewScrollHandler(XHeadListView xlistview) {
        listView = xlistview;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        AbsListView.LayoutParams layoutparams;
        switch (message.what) {
            case 1:
                layoutparams = (AbsListView.LayoutParams) listView.headerView.getLayoutParams();
                listView.currentHeight = listView.currentHeight - 30F;
                layoutparams.height = (int) listView.currentHeight;
                listView.headerView.setLayoutParams(layoutparams);
                
                // For example, with currentHeight 100 and headerHeight 40, the height steps to 70,
                // then to 40 (not below, so another step is posted), then to 10, which is clamped
                // to 40. Removing every pending message on listView.handler ends the loop.
                if (listView.currentHeight < listView.headerHeight) {
                    listView.currentHeight = listView.headerHeight;
                    layoutparams.height = listView.headerHeight;
                    listView.headerView.setLayoutParams(layoutparams);
                    listView.handler.removeCallbacksAndMessages(null);
                } else {
                    // Removing any queued message 1 first keeps only one step pending. The zero
                    // delay runs the next step on the next pass of the message loop.
                    listView.handler.removeMessages(1);
                    listView.handler.sendEmptyMessageDelayed(1, 0L);
                }
                break;
        }
    }
}
