/*
 * Handles long presses on the comment list. It maps the pressed row to an adapter item, copies
 * that comment's keys and content into the activity's deleteComment, stamps it with the current
 * user's id, and opens the delete-reply dialog.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.community.db.entity.Comment;

class CommentLongClickListener implements AdapterView.OnItemLongClickListener {

	final VoiceInfoFragmentActivity activity;
	
	CommentLongClickListener(VoiceInfoFragmentActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		// Header rows come first in the ListView, so they are subtracted. A negative result is a
		// header and a result equal to the count is the load-more footer; both are ignored. For
		// example, with one header and 5 comments, position 6 gives 5, the footer.
		int listPosition = position - activity.commentList.getHeaderViewsCount();
		int count = activity.commentAdapter.getCount();
		if(listPosition >= 0 && listPosition != count){
			Comment comment = (Comment)activity.commentAdapter.getItem(listPosition);
			activity.deleteComment.setUpdateTime(activity.currentUser.getUserId());
			activity.deleteComment.setCreateTime(comment.getCreateTime());
			activity.deleteComment.setUserId(comment.getUserId());
			activity.deleteComment.setContent(comment.getContent());
			activity.showDeleteReplyDialog();
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
