package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MessageEx from 30 values read in a fixed order. Adding or reordering a field means
 * changing the writer in exactly the same way.
 */
class MessageExCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readMessageEx(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newMessageExArray(size);
	}

	/**
	 * fromHeadUrl and chatHeadUrl are read with readLong, and fromId with readString. The writer
	 * must use the same types at these positions, or every later field is misread.
	 */
	public MessageEx readMessageEx(Parcel source) {

		MessageEx obj = new MessageEx();
		obj.msgId = source.readLong();
		obj.type = source.readLong();
		obj.isRead = source.readInt();
		obj.updateTime = source.readLong();
		obj.state = source.readString();
		obj.tips = source.readString();
		obj.length = source.readInt();
		obj.location = source.readString();
		obj.fromId = source.readString();
		obj.messageType = source.readInt();
		obj.content = source.readString();
		obj.fromUserId = source.readLong();
		obj.fromHeadUrl = source.readLong();
		obj.fromName = source.readString();
		obj.chatId = source.readLong();
		obj.chatTitle = source.readString();
		obj.chatHeadUrl = source.readLong();
		obj.messageContent = source.readString();
		obj.messageContentType = source.readInt();
		obj.textColor = source.readInt();
		obj.bgColor = source.readInt();
		obj.isPress = source.readInt();
		obj.endTime = source.readLong();
		obj.sendTime = source.readLong();
		obj.messageId = source.readLong();
		obj.isScanned = source.readInt();
		obj.isLoaded = source.readInt();
		obj.filePath = source.readString();
		obj.fileName = source.readString();
		obj.addTime = source.readLong();
		return obj;

	}

	public MessageEx[] newMessageExArray(int size) {

		return new MessageEx[size];
	}

}
