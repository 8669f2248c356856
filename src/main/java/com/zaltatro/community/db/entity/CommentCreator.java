/*
 * Rebuilds Comment objects from a Parcel for Android's Parcelable mechanism: createFromParcel
 * hands off to readComment, and newArray hands off to newCommentArray for typed arrays.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

class CommentCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readComment(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newCommentArray(size);
	}

	/**
	 * Reads twenty values in a fixed order straight into Comment's package-private fields. The
	 * writer must emit the same types in the same order, because a Parcel carries no field names
	 * and one mismatch shifts every later read.
	 */
	public Comment readComment(Parcel source) {

		Comment comment = new Comment();
		comment.id = source.readLong();
		comment.userId = source.readLong();
		comment.updateTime = source.readLong();
		comment.createTime = source.readLong();
		comment.content = source.readString();
		comment.likeCount = source.readLong();
		comment.replyCount = source.readLong();
		comment.userName = source.readString();
		comment.userHead = source.readString();
		comment.floor = source.readLong();
		comment.ipAddress = source.readString();
		comment.status = source.readInt();
		comment.type = source.readInt();
		comment.extra = source.readString();
		comment.auditState = source.readInt();
		comment.fromId = source.readLong();
		comment.toId = source.readLong();
		comment.picture = source.readString();
		comment.isTop = source.readInt();
		comment.isLiked = source.readInt();
		return comment;
	}

	public Comment[] newCommentArray(int size) {

		return new Comment[size];
	}

}
