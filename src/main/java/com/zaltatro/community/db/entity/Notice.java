/*
 * Holds one notice from a sender, with content, expiry, status and timing, and parcels it for
 * passing between components. Every field has an initialiser: ids, times and status start at -1,
 * noticeType at 0 and strings empty, so a new Notice holds no null strings unless a setter stores
 * one. writeToParcel writes the ten fields in declaration order, and equals compares noticeId
 * only.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class Notice implements Parcelable, SerializableMarker {

	long noticeId = -1;
	long senderId = -1;
	int noticeType = 0;
	long createTime = -1;
	String senderName = "";
	String content = "";
	long expireTime = -1;
	String extra = "";
	/**
	 * Starts at -1 rather than 0, so a fresh notice is distinguishable from one given status 0.
	 */
	int status = -1;
	long sendTime = -1;

	public static final Parcelable.Creator CREATOR = new NoticeCreator();

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Declaration order is the wire format, so a reader must take these ten values in exactly
		// this sequence.
		out.writeLong(noticeId);
		out.writeLong(senderId);
		out.writeInt(noticeType);
		out.writeLong(createTime);
		out.writeString(senderName);
		out.writeString(content);
		out.writeLong(expireTime);
		out.writeString(extra);
		out.writeInt(status);
		out.writeLong(sendTime);
	}

	@Override
	public boolean equals(Object o) {
		// Only noticeId is compared; the argument must be a non-null Notice because it is cast
		// without a check.
		return this.noticeId == ((Notice) o).noticeId;
	}
}
