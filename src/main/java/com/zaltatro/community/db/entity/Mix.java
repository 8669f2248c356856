/*
 * Holds a mix record made of an id, type, track count, sort index and cover type, plus play and
 * share counters, and parcels it as seven values in declaration order. Equality is decided by
 * mixId alone.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class Mix implements Parcelable, SerializableMarker {

	long mixId;
	int type;
	int trackCount;
	int sortIndex;
	int coverType;
	int playCount;
	int shareCount;

	public static final Parcelable.Creator CREATOR = new MixCreator();

	@Override
	public boolean equals(Object o) {
		// Compares mixId only, so two mixes with the same id but different counters are equal; the
		// argument must be a non-null Mix.
		return this.mixId == ((Mix) o).mixId;
	}

	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int getCoverType() {
		return coverType;
	}

	public void setCoverType(int coverType) {
		this.coverType = coverType;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Any reader must take one long followed by six ints, in this order.
		out.writeLong(mixId);
		out.writeInt(type);
		out.writeInt(trackCount);
		out.writeInt(sortIndex);
		out.writeInt(coverType);
		out.writeInt(playCount);
		out.writeInt(shareCount);
	}
}
