/*
 * Starts loading the next comment page when the footer row is tapped. It shows the footer spinner
 * and posts message 1 to the activity's worker handler, unless the spinner is already visible.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.community.R;

class LoadMoreItemClickListener  implements AdapterView.OnItemClickListener{

	final VoiceInfoFragmentActivity activity;
	
	LoadMoreItemClickListener(VoiceInfoFragmentActivity activity){
		this.activity = activity;
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // With one header and 10 comments the footer sits at position 11, and 11 minus 1 header
        // equals the count of 10.
        int entity_count = activity.commentAdapter.getCount();

        // the footer item below the last comment loads the next page
        if ((position - activity.commentList.getHeaderViewsCount()) == entity_count) {

            View loadProgressBar = activity.loadingFooter.findViewById(R.id.progress_bar);
            // The spinner's visibility serves as the loading flag. Removing any pending message 1
            // before sending a new one leaves at most one queued load request.
            if (loadProgressBar.getVisibility() != View.VISIBLE) {
            	activity.showFooterLoading();
            	activity.workerHandler.removeMessages(1);
            	activity.workerHandler.sendEmptyMessage(1);
            }
        }
    }
}
