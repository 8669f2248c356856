/*
 * Reads Mix objects back out of a Parcel, delegating createFromParcel to readMix and newArray to
 * newMixArray.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

class MixCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readMix(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newMixArray(size);
	}

	/**
	 * mixId is the only 8-byte value, and it must come first.
	 */
	public Mix readMix(Parcel source) {

		Mix mix = new Mix();
		mix.mixId = source.readLong();
		// The remaining six values are ints of the same width, so a writer that swaps two of them
		// would not shift later reads but would silently put values into the wrong fields.
		mix.type = source.readInt();
		mix.trackCount = source.readInt();
		mix.sortIndex = source.readInt();
		mix.coverType = source.readInt();
		mix.playCount = source.readInt();
		mix.shareCount = source.readInt();
		return mix;

	}

	public Mix[] newMixArray(int size) {

		return new Mix[size];
	}

}
