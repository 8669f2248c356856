/*
 * Holds one follow relation between a user and a followed user, with display fields, and moves it
 * between components as a Parcelable. Field initialisers give ids -1, strings empty and times 0,
 * so a new Focus has no null strings. writeToParcel writes the nine fields in declaration order,
 * and equality uses the userId and focusUserId pair.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class Focus implements Parcelable, SerializableMarker {

	long focusId = -1;
	long userId = -1;
	String userName = "";
	long focusUserId = -1;
	String userHead = "";
	String sign = "";
	int state = 0;
	long createTime = 0;
	long updateTime = 0;

	public static final Parcelable.Creator CREATOR = new FocusCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
	     // Equal when both userId and focusUserId match; for example (5, 9) equals (5, 9) even if
	     // the focusId values differ. The argument must be a non-null Focus because it is cast
	     // without a check.
	     return (this.userId == ((Focus)o).userId && this.focusUserId == ((Focus)o).focusUserId);
	 }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Declaration order is the wire format, so a reader must take three longs and strings in
		// exactly this order.
		out.writeLong(focusId);
		out.writeLong(userId);
		out.writeString(userName);
		out.writeLong(focusUserId);
		out.writeString(userHead);
		out.writeString(sign);
		out.writeInt(state);
		out.writeLong(createTime);
		out.writeLong(updateTime);
	}

	public long getFocusId() {
		return focusId;
	}

	public void setFocusId(long focusId) {
		this.focusId = focusId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getFocusUserId() {
		return focusUserId;
	}

	public void setFocusUserId(long focusUserId) {
		this.focusUserId = focusUserId;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
