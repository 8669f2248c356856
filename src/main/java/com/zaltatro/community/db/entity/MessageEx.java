/*
 * Holds one message entry with display text, timing values, flags and read state, and parcels it
 * for passing between components. Defaults come from both the field initialisers and the
 * constructor: several ids and times start at -1, counts and flags start at 0, most strings start
 * empty, and sourceType, platform, priority and showType start at 1. writeToParcel writes a fixed
 * sequence that differs from declaration order. Equality is by messageId, and isRead and markRead
 * treat readState 1 as read.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class MessageEx implements Parcelable, SerializableMarker {

	long messageId;
	long groupId = -1;
	int msgType = 0;
	long createTime = 0;
	String userName = "";
	String userHead = "";
	int direction = 0;
	String summary = "";
	String subtitle = "";
	int unreadCount = 0;
	/**
	 * Defaults to the literal text "title" rather than an empty string, so an unset message still
	 * has a non-empty title.
	 */
	String title = "title";
	String payload;
	long sequence = -1;
	long readTime;
	long lastTime = -1;
	long sendTime;
	int flags = 0;
	String extraInfo = "";
	String imageUrl;
	int sourceType;
	int platform;
	int priority;
	long startTime = 0;
	long endTime = -1;
	long receiverId;
	int showType;
	int readState;
	long deleteTime = -1;
	String remark;

	/**
	 * Has no initialiser, so it stays null until setText is called.
	 */
	String text;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Together with the field initialisers, this sets every default. Payload and remark start as
	 * empty strings rather than null, and the four int fields start at 1 rather than 0.
	 */
	public MessageEx() {
		this.payload = "";
		this.sourceType = 1;
		this.platform = 1;
		this.priority = 1;
		this.showType = 1;
		this.remark = "";
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public static final Parcelable.Creator CREATOR = new MessageExCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the wire format and does not follow the declarations; for example text
		// sits between sendTime and readTime. A reader must follow it exactly.
		out.writeLong(messageId);
		out.writeLong(groupId);
		out.writeInt(msgType);
		out.writeLong(createTime);
		out.writeString(userName);
		out.writeString(userHead);
		out.writeInt(direction);
		out.writeString(summary);
		out.writeString(subtitle);
		out.writeInt(unreadCount);
		out.writeString(title);
		out.writeLong(sequence);
		out.writeLong(lastTime);
		out.writeString(extraInfo);
		out.writeLong(sendTime);
		out.writeString(text);
		out.writeLong(readTime);
		out.writeString(payload);
		// The flags parameter of this method hides the field, so this.flags is required; without
		// it the framework's write flags would be stored in place of the message's flags.
		out.writeInt(this.flags);
		out.writeInt(sourceType);
		out.writeInt(platform);
		out.writeInt(priority);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeLong(receiverId);
		out.writeInt(showType);
		out.writeInt(readState);
		out.writeLong(deleteTime);
	}

	@Override
	public boolean equals(Object o) {
		// Only messageId is compared, so two entries with the same id but different text are
		// equal; the argument must be a non-null MessageEx.
		return this.messageId == ((MessageEx) o).messageId;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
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

	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	/**
	 * Only readState 1 counts as read; the default 0 and any other value count as unread.
	 */
	public boolean isRead() {
		return (this.readState == 1);
	}

	/**
	 * Sets the same value that isRead checks for, so isRead returns true afterwards.
	 */
	public void markRead() {
		this.readState = 1;
	}

	public long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(long deleteTime) {
		this.deleteTime = deleteTime;
	}
}
