/*
 * Turns Parcel data written by Topic.writeToParcel back into Topic objects: createFromParcel goes
 * through readTopic and newArray through newTopicArray.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

class TopicCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readTopic(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newTopicArray(size);
	}

	public Topic readTopic(Parcel source) {

		// Starts from the no-argument constructor, so lastUpdate begins at -1 and flag at 0, but
		// both are overwritten by the values read below.
		Topic topic = new Topic();

		// Thirty-one reads mirror the writer call for call. As a class in the same package, this
		// code sets Topic's package-private fields directly, without setters.
		topic.topicId = source.readLong();
		topic.globalId = source.readLong();
		topic.title = source.readString();
		topic.timeStamp = source.readLong();
		topic.content = source.readString();
		topic.picUrl = source.readString();
		topic.type = source.readInt();
		topic.status = source.readInt();
		topic.authorName = source.readString();
		topic.authorHead = source.readString();
		topic.tag = source.readString();
		topic.replyCount = source.readInt();
		topic.likeCount = source.readInt();
		topic.viewCount = source.readInt();
		topic.startTime = source.readLong();
		topic.endTime = source.readLong();
		topic.cover = source.readString();
		topic.summary = source.readString();
		topic.link = source.readString();
		topic.sortOrder = source.readInt();
		topic.district = source.readString();
		topic.city = source.readString();
		topic.address = source.readString();
		topic.phone = source.readString();
		topic.remark = source.readString();
		topic.note = source.readString();
		topic.latitude = source.readDouble();
		topic.longitude = source.readDouble();
		topic.lastUpdate = source.readLong();
		topic.flag = source.readInt();
		topic.flag2 = source.readInt();
		return topic;

	}

	public Topic[] newTopicArray(int size) {

		return new Topic[size];
	}

}
