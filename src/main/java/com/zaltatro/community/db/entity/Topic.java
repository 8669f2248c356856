/*
 * Holds one topic record, including place and contact details, and moves it between Android
 * components as a Parcelable. writeToParcel emits thirty-one values that TopicCreator, held in
 * CREATOR, reads back in the same order, so the two must change together. Identity rests on
 * globalId alone: equals and hashCode both use it, so two topics with different topicId but the
 * same globalId count as equal. copy, also reached through clone, duplicates every field into a
 * new Topic.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class Topic implements Parcelable, SerializableMarker {
	/**
	 * The framework looks up this static field by name when unparceling, so it must stay public,
	 * static and named exactly CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new TopicCreator();

	/**
	 * Needed by TopicCreator and copy, which both start from an empty Topic and fill its fields
	 * directly.
	 */
	public Topic() {

	}

	@Override
	public Object clone() {

		// Returns copy() instead of calling Object.clone, so no Cloneable contract is involved and
		// the result gets exactly the fields copy sets.
		return copy();

	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are among the written values.
		return 0;
	}

	@Override
	public boolean equals(Object b) {
		Topic obj = (Topic) b;
		return this.globalId == obj.globalId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit globalId into 32 bits by XORing its high and low halves, the same rule
		// Long.hashCode uses. For globalId 0x100000002 the halves are 1 and 2, giving 3. Using
		// only globalId keeps hashCode consistent with equals.
		return (int) (globalId ^ (globalId >>> 32));
	}

	long topicId;
	long globalId;
	String title;
	long timeStamp;
	String content;
	String picUrl;
	int type;
	int status;
	String authorName;
	String authorHead;
	String tag;
	int replyCount;
	int likeCount;
	int viewCount;
	long startTime;
	long endTime;
	String cover;
	String summary;
	String link;
	int sortOrder;

	/**
	 * A new Topic starts with lastUpdate -1 and flag 0. copy and the parcel both carry these
	 * values over, so a copied or unparceled Topic keeps whatever was set.
	 */
	long lastUpdate = -1L;
	int flag = 0;

	int flag2;
	String district;
	// 城市
	String city;
	// 地址
	String address;
	// 联系电话
	String phone;
	// 备注
	String remark;
	// 消息
	String note;
	// 纬度
	double latitude;
	// 经度
	double longitude;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire format: TopicCreator.readTopic reads the same types in the
		// same sequence. lastUpdate, flag and flag2 go last even though they are declared before
		// district, so any new value must be appended on both sides in matching positions.
		dest.writeLong(this.topicId);
		dest.writeLong(this.globalId);
		dest.writeString(this.title);
		dest.writeLong(this.timeStamp);
		dest.writeString(this.content);
		dest.writeString(this.picUrl);
		dest.writeInt(this.type);
		dest.writeInt(this.status);
		dest.writeString(this.authorName);
		dest.writeString(this.authorHead);
		dest.writeString(this.tag);
		dest.writeInt(this.replyCount);
		dest.writeInt(this.likeCount);
		dest.writeInt(this.viewCount);
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
		dest.writeString(this.cover);
		dest.writeString(this.summary);
		dest.writeString(this.link);
		dest.writeInt(this.sortOrder);
		dest.writeString(this.district);
		dest.writeString(this.city);
		dest.writeString(this.address);
		dest.writeString(this.phone);
		dest.writeString(this.remark);
		dest.writeString(this.note);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeLong(this.lastUpdate);
		dest.writeInt(this.flag);
		dest.writeInt(this.flag2);
	}

	public Topic copy() {
		// Builds a new Topic and assigns each field from this one. String fields are shared rather
		// than duplicated, which is harmless since Strings are immutable. A field added to Topic
		// must also be added here, or copies will leave it at its default.
		Topic topic = new Topic();
		topic.topicId = this.topicId;
		topic.globalId = this.globalId;
		topic.title = this.title;
		topic.timeStamp = this.timeStamp;
		topic.content = this.content;
		topic.picUrl = this.picUrl;
		topic.type = this.type;
		topic.status = this.status;
		topic.authorName = this.authorName;
		topic.authorHead = this.authorHead;
		topic.tag = this.tag;
		topic.replyCount = this.replyCount;
		topic.likeCount = this.likeCount;
		topic.viewCount = this.viewCount;
		topic.startTime = this.startTime;
		topic.endTime = this.endTime;
		topic.cover = this.cover;
		topic.summary = this.summary;
		topic.link = this.link;
		topic.sortOrder = this.sortOrder;
		topic.district = this.district;
		topic.city = this.city;
		topic.address = this.address;
		topic.phone = this.phone;
		topic.remark = this.remark;
		topic.note = this.note;
		topic.latitude = this.latitude;
		topic.longitude = this.longitude;
		topic.lastUpdate = this.lastUpdate;
		topic.flag = this.flag;
		topic.flag2 = this.flag2;
		return topic;
	}

	/**
	 * Plain accessors follow. None of them validate their argument, so setters accept null Strings
	 * and any numeric value.
	 */
	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getGlobalId() {
		return globalId;
	}

	public void setGlobalId(long globalId) {
		this.globalId = globalId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorHead() {
		return authorHead;
	}

	public void setAuthorHead(String authorHead) {
		this.authorHead = authorHead;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag2() {
		return flag2;
	}

	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
