package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Good. Its layout has no updateId, updateTime or followId, unlike Fans and Focus.
 */
class GoodCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readGood(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newGoodArray(size);
	}

	/**
	 * Reads seven values; goodState and favoriteState are longs and are read last.
	 */
	public Good readGood(Parcel source) {

		Good good = new Good();
		good.userId = source.readLong();
		good.type = source.readLong();
		good.cmt = source.readString();
		good.createTime = source.readLong();
		good.auditState = source.readInt();
		good.goodState = source.readLong();
		good.favoriteState = source.readLong();
		return good;

	}

	public Good[] newGoodArray(int size) {

		return new Good[size];
	}

}
