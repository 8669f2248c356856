package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Focus with the same nine-value layout as FansCreator, so a change to one layout does
 * not carry over to the other.
 */
class FocusCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readFocus(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newFocusArray(size);
	}

	/**
	 * updateId and updateTime are Strings, while createTime, followId and status are longs. A
	 * writer using other types shifts every later read.
	 */
	public Focus readFocus(Parcel source) {

		Focus focus = new Focus();
		focus.userId = source.readLong();
		focus.type = source.readLong();
		focus.cmt = source.readString();
		focus.createTime = source.readLong();
		focus.updateId = source.readString();
		focus.updateTime = source.readString();
		focus.auditState = source.readInt();
		focus.followId = source.readLong();
		focus.status = source.readLong();
		return focus;

	}

	public Focus[] newFocusArray(int size) {

		return new Focus[size];
	}

}
