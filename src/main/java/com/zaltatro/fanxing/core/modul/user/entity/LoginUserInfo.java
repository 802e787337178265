/*
 * Holds the logged-in user's profile and carries it across Android Parcels. An instance is filled
 * in one of two ways: defaultUser builds a placeholder from the ids and statuses held by
 * UserSession and marks it with mDefault, or the Parcel constructor restores what writeToParcel
 * wrote. Only some values have setters (nickname, logo, sex, location, school, height, weight,
 * labels and the two status flags); the ids, levels, counts and level detail objects are read-only
 * from outside.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.Collections;
import java.util.List;

/**
 * 用户登录信息
 *
 */
public class LoginUserInfo implements Parcelable, Initable {
	/**
	 * 用户id(长号)
	 */
	private long userId;
	/**
	 * 用户kugou号（短号）
	 */
	private long kugouId;
	/**
	 * 用户名
	 */
	private String userName = "";
	/**
	 * 用户昵称
	 */
	private String nickName = "";
	/**
	 * 用户头像
	 */
	private String userLogo = "";
	/**
	 * 用户中图
	 */
	private String userLogoM = "";
	/**
	 * 性别(0，未设置，1:男 2：女)
	 */
	private int sex;
	/**
	 * 地区
	 */
	private String location = "";
	/**
	 * 星座
	 */
	private String constellation = "";
	/**
	 * 当前富豪等级
	 */
	private int richLevel;
	/**
	 * 富豪等级详细信息
	 */
	private RichInfo richInfo;
	/**
	 * 当前主播等级
	 */
	private int starLevel;
	/**
	 * 主播等级详细信息
	 */
	private StarInfo starInfo;
	/**
	 * 未读消息数
	 */
	private int messageCount;
	/**
	 * 关注数
	 */
	private int followCount;
	/**
	 * 粉丝数
	 */
	private int fansCount;
	/**
	 * 默认用户标志
	 */
	private boolean mDefault;
	/**
	 * 是否是星光大道 0:否；1:是
	 */
	private int masterStatus;
	/**
	 * 是否是学生 0:否；1:是
	 */
	private int studentStatus;
	/**
	 * 用户学校
	 */
	private String userSchool;
	/**
	 * 身高
	 */
	private String height;
	/**
	 * 体重
	 */
	private String weight;
	/**
	 * 用户标签
	 */
	private List<UserLabelEntity> userLabels;

	public LoginUserInfo() {
	}

	public long getUserId() {
		return userId;
	}

	public long getKugouId() {
		return kugouId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getUserLogoM() {
		return userLogoM;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getConstellation() {
		return constellation;
	}

	public int getRichLevel() {
		return richLevel;
	}

	public RichInfo getRichInfo() {
		return richInfo;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public StarInfo getStarInfo() {
		return starInfo;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public boolean isDefault() {
		return mDefault;
	}

	public int getMasterStatus() {
		return masterStatus;
	}

	public void setMasterStatus(int masterStatus) {
		this.masterStatus = masterStatus;
	}

	public int getStudentStatus() {
		return studentStatus;
	}

	public String getUserSchool() {
		return userSchool;
	}

	public void setUserSchool(String userSchool) {
		this.userSchool = userSchool;
	}

	public void setStudentStatus(int studentStatus) {
	    this.studentStatus = studentStatus;
    }

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public List<UserLabelEntity> getUserLabels() {
		return userLabels;
	}

	public void setUserLabels(List<UserLabelEntity> userLabels) {
		this.userLabels = userLabels;
	}

	/**
	 * Builds a placeholder profile from UserSession. The nickname and user name both become the
	 * kugou id in decimal, so a kugouId of 12345 gives "12345" for each. Other string fields keep
	 * their defaults: "" for logos, location and constellation, and null for school, height and
	 * weight. userLabels is Collections.emptyList(), which is immutable, so calling add on the
	 * returned list throws UnsupportedOperationException; replace the list with setUserLabels
	 * instead.
	 */
	public static LoginUserInfo defaultUser() {
		LoginUserInfo defaultLoginUserInfo = new LoginUserInfo();

		defaultLoginUserInfo.mDefault = true;
		defaultLoginUserInfo.userId = UserSession.getUserId();
		defaultLoginUserInfo.kugouId = UserSession.getKugouId();

		defaultLoginUserInfo.nickName = String.valueOf(defaultLoginUserInfo.kugouId);
		defaultLoginUserInfo.userName = defaultLoginUserInfo.nickName;

		defaultLoginUserInfo.masterStatus = UserSession.getMasterStatus();

		defaultLoginUserInfo.studentStatus = UserSession.getStudentStatus();

		defaultLoginUserInfo.userLabels = Collections.emptyList();

		return defaultLoginUserInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the wire format read back by the Parcel constructor: studentStatus comes
	 * before masterStatus, and the boolean mDefault is stored as one byte. richInfo and starInfo
	 * are not written, so a copy rebuilt from a Parcel has both set to null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userId);
		dest.writeLong(this.kugouId);
		dest.writeString(this.userName);
		dest.writeString(this.nickName);
		dest.writeString(this.userLogo);
		dest.writeString(this.userLogoM);
		dest.writeInt(this.sex);
		dest.writeString(this.location);
		dest.writeString(this.constellation);
		dest.writeInt(this.richLevel);
		dest.writeInt(this.starLevel);
		dest.writeInt(this.messageCount);
		dest.writeInt(this.followCount);
		dest.writeInt(this.fansCount);
		dest.writeInt(this.studentStatus);
		dest.writeInt(this.masterStatus);
		dest.writeString(this.userSchool);
		// true is written as 1 and false as 0; the reader treats any nonzero byte as true.
		dest.writeByte(this.mDefault ? (byte) 1 : (byte) 0);
		dest.writeString(this.height);
		dest.writeString(this.weight);
		// writeTypedList records a null list as null, and createTypedArrayList returns null for
		// it, so a null userLabels survives the trip as null rather than as an empty list.
		dest.writeTypedList(this.userLabels);
	}

	/**
	 * Must read in exactly the same order and types as writeToParcel; swapping two int reads, such
	 * as the two status flags, would silently exchange their values.
	 */
	protected LoginUserInfo(Parcel in) {
		this.userId = in.readLong();
		this.kugouId = in.readLong();
		this.userName = in.readString();
		this.nickName = in.readString();
		this.userLogo = in.readString();
		this.userLogoM = in.readString();
		this.sex = in.readInt();
		this.location = in.readString();
		this.constellation = in.readString();
		this.richLevel = in.readInt();
		this.starLevel = in.readInt();
		this.messageCount = in.readInt();
		this.followCount = in.readInt();
		this.fansCount = in.readInt();
		this.studentStatus = in.readInt();
		this.masterStatus = in.readInt();
		this.userSchool = in.readString();
		this.mDefault = in.readByte() != 0;
		this.height = in.readString();
		this.weight = in.readString();
		this.userLabels = in.createTypedArrayList(UserLabelEntity.CREATOR);
	}

	/**
	 * Rebuilds instances through the protected Parcel constructor; the two overridden callbacks
	 * only forward to fromParcel and createArray.
	 */
	public static final Parcelable.Creator<LoginUserInfo> CREATOR = new Parcelable.Creator<LoginUserInfo>() {
		public LoginUserInfo fromParcel(Parcel parcel) {
			return new LoginUserInfo(parcel);
		}

		public LoginUserInfo[] createArray(int size) {
			return new LoginUserInfo[size];
		}

		@Override
		public LoginUserInfo createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public LoginUserInfo[] newArray(int size) {
			return createArray(size);
		}
	};
}
