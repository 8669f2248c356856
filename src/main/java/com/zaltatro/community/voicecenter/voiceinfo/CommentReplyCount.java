/*
 * Holds the result of a reply-count request, filled by CommentReplyCountLoader with keys and
 * counts from a successful response or with an error code. The inherited enabled flag marks
 * whether parsing succeeded.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import com.zaltatro.framework.network.FlagHolder;

public class CommentReplyCount extends FlagHolder {
	private int errorCode;
	private long messageKey;
	private long userKey;
	/**
	 * Both counts are read with getInt, so their values fit an int even though they are stored as
	 * long.
	 */
	private long totalReplyCount;
	private long newReplyCount;
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setMessageKey(long messageKey) {
		this.messageKey = messageKey;
	}
	public void setUserKey(long userKey) {
		this.userKey = userKey;
	}
	public long getTotalReplyCount() {
		return totalReplyCount;
	}
	public void setTotalReplyCount(long totalReplyCount) {
		this.totalReplyCount = totalReplyCount;
	}
	public long getNewReplyCount() {
		return newReplyCount;
	}
	public void setNewReplyCount(long newReplyCount) {
		this.newReplyCount = newReplyCount;
	}
}
