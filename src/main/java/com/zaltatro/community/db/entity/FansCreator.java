/*
 * Turns Parcel data back into Fans objects, with createFromParcel delegating to readFans and
 * newArray to newFansArray.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

class FansCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readFans(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newFansArray(size);
	}

	/**
	 * Nine values are read in writer order. updateId and updateTime are Strings here while type
	 * and status are longs, so the writer must match each type exactly.
	 */
	public Fans readFans(Parcel source) {

		Fans fans = new Fans();
		fans.userId = source.readLong();
		fans.type = source.readLong();
		fans.cmt = source.readString();
		fans.createTime = source.readLong();
		fans.updateId = source.readString();
		fans.updateTime = source.readString();
		fans.auditState = source.readInt();
		fans.followId = source.readLong();
		fans.status = source.readLong();
		return fans;

	}

	public Fans[] newFansArray(int size) {

		return new Fans[size];
	}

}
