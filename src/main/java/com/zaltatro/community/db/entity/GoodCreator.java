/*
 * Rebuilds Good objects from a Parcel: createFromParcel calls readGood, which fills a fresh Good
 * field by field, and newArray returns an empty Good array of the requested size.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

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
	 * Reads seven values; expireTime and buyTime are longs and are read last.
	 */
	public Good readGood(Parcel source) {

		Good good = new Good();
		good.goodId = source.readLong();
		good.ownerId = source.readLong();
		good.name = source.readString();
		// price is read as a long and type as an int; swapping these widths in the writer would
		// misalign the two times that follow.
		good.price = source.readLong();
		good.type = source.readInt();
		good.expireTime = source.readLong();
		good.buyTime = source.readLong();
		return good;

	}

	public Good[] newGoodArray(int size) {

		return new Good[size];
	}

}
