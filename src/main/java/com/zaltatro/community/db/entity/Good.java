/*
 * Holds a good record with owner, name, price, type and two timestamps, and parcels it as seven
 * values in declaration order. Identity is goodId alone.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class Good implements Parcelable, SerializableMarker {

	long goodId;
	long ownerId;
	String name;
	long price;
	int type;
	long expireTime;
	long buyTime;

	public static final Parcelable.Creator CREATOR = new GoodCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Only goodId is compared. A non-Good argument causes a ClassCastException and null causes
		// a NullPointerException.
		return this.goodId == ((Good) o).goodId;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Whatever reads the parcel must take the values in this order: long, long, String, long,
		// int, long, long.
		out.writeLong(goodId);
		out.writeLong(ownerId);
		out.writeString(name);
		out.writeLong(price);
		out.writeInt(type);
		out.writeLong(expireTime);
		out.writeLong(buyTime);
	}

	public void setGoodId(long goodId) {
		this.goodId = goodId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setBuyTime(long buyTime) {
		this.buyTime = buyTime;
	}
}
