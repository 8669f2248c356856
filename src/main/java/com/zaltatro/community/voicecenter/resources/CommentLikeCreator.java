/*
 * Rebuilds CommentLike objects and arrays from a Parcel for the Android framework, reading fields
 * in the order CommentLike.writeToParcel writes them.
 */
package com.zaltatro.community.voicecenter.resources;

import android.os.Parcel;
import android.os.Parcelable;

class CommentLikeCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readFromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createCommentLikeArray(size);
	}

	/**
	 * Reads likeId, userId and commentId, then nickname, avatarUrl and content; any change in
	 * order breaks the match with writeToParcel.
	 */
	public CommentLike readFromParcel(Parcel source) {
		CommentLike commentLike = new CommentLike();
		commentLike.setLikeId(source.readLong());
		commentLike.setUserId(source.readLong());
		commentLike.setCommentId(source.readLong());
		commentLike.setNickname(source.readString());
		commentLike.setAvatarUrl(source.readString());
		commentLike.setContent(source.readString());
		return commentLike;
	}

	public CommentLike[] createCommentLikeArray(int size) {
		return new CommentLike[size];
	}

}
