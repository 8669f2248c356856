/*
 * Recreates Notice objects from Parcel data: createFromParcel delegates to readNotice, which fills
 * a new Notice in one fixed order, and newArray delegates to newNoticeArray.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

class NoticeCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readNotice(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newNoticeArray(size);
	}

	/**
	 * noticeType and status are ints, while noticeId, senderId, createTime, expireTime and sendTime
	 * are longs.
	 */
	public Notice readNotice(Parcel source) {

		// The ten reads must mirror the writer call for call, because a Parcel keeps only raw
		// values in sequence and a String read at a long's position corrupts everything after it.
		Notice notice = new Notice();
		notice.noticeId = source.readLong();
		notice.senderId = source.readLong();
		notice.noticeType = source.readInt();
		notice.createTime = source.readLong();
		notice.senderName = source.readString();
		notice.content = source.readString();
		notice.expireTime = source.readLong();
		notice.extra = source.readString();
		notice.status = source.readInt();
		notice.sendTime = source.readLong();
		return notice;

	}

	public Notice[] newNoticeArray(int size) {

		return new Notice[size];
	}

}
