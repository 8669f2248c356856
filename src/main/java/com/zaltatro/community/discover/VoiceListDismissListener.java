/*
 * When the popup closes, syncs LatestTalkFragmentActivity's list with its adapter. An empty
 * adapter shows the voiceListEmpty view and turns off pull-to-load; a non-empty one hides that
 * view and turns pull-to-load back on.
 */
package com.zaltatro.community.discover;

import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.community.R;

/**
 * @ClassName: VoiceListDismissListener
 * @Description: 弹出浮层取消事件
 */
class VoiceListDismissListener implements DialogInterface.OnDismissListener {
    final LatestTalkFragmentActivity outerActivity;

    VoiceListDismissListener(LatestTalkFragmentActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (outerActivity.adapter.getCount() <= 0) {
            outerActivity.findViewById(R.id.voiceListEmpty).setVisibility(View.VISIBLE);
            outerActivity.listView.setPullLoadEnabled(false);
            // requestLayout runs in both branches so the list is re-measured after its load state
            // changes.
            outerActivity.listView.requestLayout();
        } else {
            outerActivity.findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
            outerActivity.listView.setPullLoadEnabled(true);
            outerActivity.listView.requestLayout();
        }
    }
}
