/*
 * Holds one comment record and lets it pass between Android components as a Parcelable.
 * writeToParcel writes all twenty fields in a fixed order, and whatever reads the parcel back must
 * use the same order and types. Equality depends on the content text alone, and the accessors read
 * and write the fields with no checks or conversions.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class Comment implements Parcelable, SerializableMarker {

	long id;
	long userId;
	long createTime;
	String content;
	long likeCount;
	long replyCount;
	String userName;
	String userHead;
	long floor;
	String ipAddress;
	int status;
	int type;
	String extra;
	int auditState;
	long fromId;
	long toId;
	String picture;
	long updateTime;
	int isTop;
	/**
	 * Starts at 0; getLiked and setLiked pass this int through unchanged.
	 */
	int isLiked = 0;

	/**
	 * Android finds this public static field by the name CREATOR to rebuild Comment objects from a
	 * parcel, so the name must stay as it is.
	 */
	public static final Parcelable.Creator CREATOR = new CommentCreator();

	@Override
	public int describeContents() {
		// 0 tells the framework the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Two comments are equal when their content strings match, whatever their ids or authors; for
	 * example ids 1 and 2 that both hold "ok" compare equal. For a distinct Comment argument, this
	 * object's content must be non-null or a NullPointerException is thrown.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o == null) {
			result = false;
		} else if (this == o) {
			result = true;
		} else if (o instanceof Comment) {
			result = this.content.equals(((Comment) o).content);
		}
		return result;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This sequence is the wire format: updateTime is written third, ahead of createTime, so
		// readers must follow this order rather than the order of the field declarations.
		out.writeLong(id);
		out.writeLong(userId);
		out.writeLong(updateTime);
		out.writeLong(createTime);
		out.writeString(content);
		out.writeLong(likeCount);
		out.writeLong(replyCount);
		out.writeString(userName);
		out.writeString(userHead);
		out.writeLong(floor);
		out.writeString(ipAddress);
		out.writeInt(status);
		out.writeInt(type);
		out.writeString(extra);
		out.writeInt(auditState);
		out.writeLong(fromId);
		out.writeLong(toId);
		out.writeString(picture);
		// isTop and isLiked are the last two values, both written as ints.
		out.writeInt(isTop);
		out.writeInt(isLiked);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(long replyCount) {
		this.replyCount = replyCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public long getFloor() {
		return floor;
	}

	public void setFloor(long floor) {
		this.floor = floor;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * getTop and setTop work on isTop as a plain int; this class gives its values no meaning.
	 */
	public int getTop() {
		return isTop;
	}

	public int getLiked() {
		return isLiked;
	}

	public void setLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public void setTop(int isTop) {
		this.isTop = isTop;
	}
}
