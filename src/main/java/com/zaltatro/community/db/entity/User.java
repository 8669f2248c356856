/*
 * Holds one user's profile and passes it between Android components as a Parcelable, with
 * UserCreator in CREATOR reading back what writeToParcel writes. equals and hashCode depend only
 * on userId. reset clears the object in place to zeros and empty strings rather than nulls.
 */
package com.zaltatro.community.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.base.SerializableMarker;

public class User implements Parcelable, SerializableMarker {
	public static final Parcelable.Creator CREATOR = new UserCreator();

	public User() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object b) {
		User obj = (User) b;
		return this.userId == obj.userId;
	}

	@Override
	public int hashCode() {
		// XORs the high and low 32 bits of userId, so for userId 5 the high half is 0 and the hash
		// is 5. It matches equals, which also compares only userId.
		return (int) (userId ^ (userId >>> 32));
	}

	public String toString() {
		return "User: userid=" + userId + " userName=" + userName + " headUrl="
				+ headUrl;
	}

	long userId;
	String userName;
	String headUrl;
	String nickname;
	String gender;
	String city;
	String province;
	String signature;
	String birthday;
	String email;
	/**
	 * token is the only private field and is not among the values writeToParcel writes, so a User
	 * rebuilt by UserCreator starts with a null token.
	 */
	private String token;
	int fansCount;
	int followCount;
	int level = 0;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// These thirteen values, in this order, form the parcel layout that UserCreator.readUser
		// expects, so both sides must change together.
		dest.writeLong(this.userId);
		dest.writeString(this.userName);
		dest.writeString(this.headUrl);
		dest.writeString(this.nickname);
		dest.writeString(this.gender);
		dest.writeString(this.city);
		dest.writeString(this.province);
		dest.writeString(this.signature);
		dest.writeString(this.birthday);
		dest.writeString(this.email);
		dest.writeInt(this.fansCount);
		dest.writeInt(this.followCount);
		dest.writeInt(this.level);
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Sets String fields to empty strings, not null, so code reading them after reset can call
	 * String methods without a null check. level, fansCount and followCount return to 0.
	 */
	public void reset() {
		userId = 0;
		userName = "";
		headUrl = "";
		nickname = "";
		gender = "";
		city = "";
		province = "";
		signature = "";
		birthday = "";
		email = "";
		this.token = "";
		level = 0;
		fansCount = 0;
		followCount = 0;

	}

}
