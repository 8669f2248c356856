package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

/**
 * Parcelable fan relation (a follower of userKey); FansCreator reads the fields in the order
 * written below. The fields line up with the Fans table: userId holds relationKey, type myId, cmt
 * myName, createTime fansId, updateId fansName, updateTime fansHeadKey, auditState state, followId
 * createAt and status modifiedAt.
 */
public class Fans implements Parcelable, SerializableMarker {

	long userId = -1;
	long type = -1;
	String cmt = "";
	long createTime = -1;
	String updateId = "";
	String updateTime = "";
	int auditState = 0;
	long followId = 0;
	long status = 0;

	public static final Parcelable.Creator CREATOR = new FansCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(userId);
		out.writeLong(type);
		out.writeString(cmt);
		out.writeLong(createTime);
		out.writeString(updateId);
		out.writeString(updateTime);
		out.writeInt(auditState);
		out.writeLong(followId);
		out.writeLong(status);
	}

	public long getRelationKey() {
		return userId;
	}

	public void setRelationKey(long relationKey) {
		this.userId = relationKey;
	}

	public long getUserKey() {
		return type;
	}

	public void setUserKey(long userKey) {
		this.type = userKey;
	}

	public long getFollowerUserKey() {
		return createTime;
	}

	public void setFollowerUserKey(long followerUserKey) {
		this.createTime = followerUserKey;
	}

	public String getNickname() {
		return updateId;
	}

	public void setNickname(String nickname) {
		this.updateId = nickname;
	}

	public String getLogoImageHash() {
		return updateTime;
	}

	public void setLogoImageHash(String logoImageHash) {
		this.updateTime = logoImageHash;
	}

	public void setCreatedAt(long createdAt) {
		this.followId = createdAt;
	}
}
