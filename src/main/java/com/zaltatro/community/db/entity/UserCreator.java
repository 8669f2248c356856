/*
 * Recreates User objects from a Parcel: createFromParcel calls readUser and newArray calls
 * newUserArray.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

class UserCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {

		return readUser(source);
	}

	@Override
	public Object[] newArray(int size) {

		return newUserArray(size);
	}

	public User readUser(Parcel source) {

		// Reads the thirteen values User.writeToParcel writes, in the same order. token is not
		// read, so it stays at its default null, and level, though initialized to 0, is
		// overwritten by the read.
		User user = new User();
		user.userId = source.readLong();
		user.userName = source.readString();
		user.headUrl = source.readString();
		user.nickname = source.readString();
		user.gender = source.readString();
		user.city = source.readString();
		user.province = source.readString();
		user.signature = source.readString();
		user.birthday = source.readString();
		user.email = source.readString();
		user.fansCount = source.readInt();
		user.followCount = source.readInt();
		user.level = source.readInt();
		return user;

	}

	public User[] newUserArray(int size) {

		return new User[size];
	}

}
