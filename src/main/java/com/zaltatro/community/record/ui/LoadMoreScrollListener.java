/*
 * Scroll listener for the background picture list that starts loading the next page when scrolling
 * stops; onScroll does nothing.
 */
package com.zaltatro.community.record.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.zaltatro.framework.component.log.VoiceLog;

class LoadMoreScrollListener implements OnScrollListener {

	final BackPicFragmentActivity activity;

	LoadMoreScrollListener(BackPicFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Case 0 is AbsListView's SCROLL_STATE_IDLE. Touch-scroll and fling states fall through to
		// default and do nothing.
		case 0: {
			VoiceLog.logDebug("backPicView getCount" + view.getCount());
			// idle at the last item: request the next page
			if (view.getLastVisiblePosition() == view.getCount() - 1 && !activity.localLoaded) {
				activity.footerHint.setText("加载更多");
				// Message 263 goes to the UI handler and 256 to workerHandler, so the footer
				// update and the load are queued on separate handlers. Once localLoaded is true,
				// neither message is sent again.
				activity.handler.sendEmptyMessage(263);
				activity.workerHandler.sendEmptyMessage(256);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
