/*
 * Starts loading the next comment page when a fling or idle state finds the footer as the last
 * visible row. It uses the same footer-spinner check and worker message 1 as the footer tap
 * handler; onScroll does nothing.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.zaltatro.community.R;

class LoadMoreScrollListener implements OnScrollListener {
	
	final VoiceInfoFragmentActivity activity;
	
	LoadMoreScrollListener(VoiceInfoFragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
		
        // With a single row in the list there is nothing to page, so the method returns.
        if (view.getCount() == 1) {
            return;
        }
        
        // Only fling and idle states are checked, so a touch scroll triggers nothing until it
        // settles into one of them.
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
           
            // load the next page once the list is scrolled to its end
            if (view.getLastVisiblePosition() == view.getCount() - activity.commentList.getHeaderViewsCount()) {
                // getCount includes headers and the footer, and getLastVisiblePosition is
                // zero-based. With one header, 10 comments and a footer, the count is 12, so the
                // check needs index 11, the footer. The spinner check then stops a second load
                // while one is running.
                View loadProgressBar = activity.loadingFooter.findViewById(R.id.progress_bar);
                if (loadProgressBar.getVisibility() != View.VISIBLE) {
                	activity.showFooterLoading();
                	activity.workerHandler.removeMessages(1);
                	activity.workerHandler.sendEmptyMessage(1);
                }
            }
        }
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		
	}


}
