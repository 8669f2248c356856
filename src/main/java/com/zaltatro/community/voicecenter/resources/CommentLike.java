/*
 * Holds one like on a comment (like, user and comment ids, nickname, avatar URL, text) and
 * flattens it into an Android Parcel; CommentLikeCreator rebuilds it by reading the same six
 * fields back in the same order.
 */
package com.zaltatro.community.voicecenter.resources;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.community.db.entity.Good;
import com.zaltatro.framework.component.base.SerializableMarker;

public class CommentLike implements Parcelable ,SerializableMarker{
	private long likeId;
	private long userId;
	private long commentId;
	private String nickname;
	private String avatarUrl;
	private String content;
	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLikeId(long likeId) {
		this.likeId = likeId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		return hashCode() == o.hashCode();
	}

	/**
	 * Parcelable requires a public static CREATOR; here it is a CommentLikeCreator.
	 */
	public static final Parcelable.Creator CREATOR = new CommentLikeCreator();

	/**
	 * Writes three longs then three strings; readFromParcel reads them in exactly this order, so
	 * adding, removing or reordering a field here must be mirrored there or later values land in
	 * the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(likeId);
		dest.writeLong(userId);
		dest.writeLong(commentId);
		dest.writeString(nickname);
		dest.writeString(avatarUrl);
		dest.writeString(content);
	}
}
