package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MessageEx from 28 values read in a fixed order. Adding or reordering a field means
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
	 * lastTime and readTime are read with readLong, and subtitle with readString. The writer
	 * must use the same types at these positions, or every later field is misread.
	 */
	public MessageEx readMessageEx(Parcel source) {

		MessageEx obj = new MessageEx();
		obj.messageId = source.readLong();
		obj.groupId = source.readLong();
		obj.msgType = source.readInt();
		obj.createTime = source.readLong();
		obj.userName = source.readString();
		obj.userHead = source.readString();
		obj.direction = source.readInt();
		obj.summary = source.readString();
		obj.subtitle = source.readString();
		obj.unreadCount = source.readInt();
		obj.title = source.readString();
		obj.sequence = source.readLong();
		obj.lastTime = source.readLong();
		obj.extraInfo = source.readString();
		obj.sendTime = source.readLong();
		obj.text = source.readString();
		obj.readTime = source.readLong();
		obj.payload = source.readString();
		obj.flags = source.readInt();
		obj.sourceType = source.readInt();
		obj.platform = source.readInt();
		obj.priority = source.readInt();
		obj.startTime = source.readLong();
		obj.endTime = source.readLong();
		obj.receiverId = source.readLong();
		obj.showType = source.readInt();
		obj.readState = source.readInt();
		obj.deleteTime = source.readLong();
		return obj;

	}

	public MessageEx[] newMessageExArray(int size) {

		return new MessageEx[size];
	}

}
