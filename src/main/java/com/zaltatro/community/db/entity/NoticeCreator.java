package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Notice. The read order and types must match what Notice writes, because Parcel
 * carries no field names.
 */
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
	 * isRead and state are ints, while noticeId, userId, createTime, senderId and updateTime are
	 * longs.
	 */
	public Notice readNotice(Parcel source) {

		Notice notice = new Notice();
		notice.noticeId = source.readLong();
		notice.userId = source.readLong();
		notice.isRead = source.readInt();
		notice.createTime = source.readLong();
		notice.title = source.readString();
		notice.content = source.readString();
		notice.senderId = source.readLong();
		notice.senderName = source.readString();
		notice.state = source.readInt();
		notice.updateTime = source.readLong();
		return notice;

	}

	public Notice[] newNoticeArray(int size) {

		return new Notice[size];
	}

}
