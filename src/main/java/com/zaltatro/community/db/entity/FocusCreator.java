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
	 * userHead and sign are Strings, while focusUserId, createTime and updateTime are longs. A
	 * writer using other types shifts every later read.
	 */
	public Focus readFocus(Parcel source) {

		Focus focus = new Focus();
		focus.focusId = source.readLong();
		focus.userId = source.readLong();
		focus.userName = source.readString();
		focus.focusUserId = source.readLong();
		focus.userHead = source.readString();
		focus.sign = source.readString();
		focus.state = source.readInt();
		focus.createTime = source.readLong();
		focus.updateTime = source.readLong();
		return focus;

	}

	public Focus[] newFocusArray(int size) {

		return new Focus[size];
	}

}
