/*
 * Wraps a LoginUserInfo and an ExtUserInfo behind null-tolerant accessors, and carries the pair,
 * together with a default flag, across Android Parcels. Each getter falls back when the profile it
 * reads is null: "" for strings, 0 for ids, status and vip, 2 for sex, and an empty list for
 * labels. Each setter does nothing when there is no login profile, and several methods are aliases
 * that forward to another accessor.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class UserInfo implements Parcelable {

	/**
	 * 用户登录信息
	 */
	private LoginUserInfo loginUser;
	/**
	 * 用户扩展信息
	 */
	private ExtUserInfo extUser;
	/**
	 * 默认标志
	 */
	private boolean defaultFlag;

	public UserInfo(LoginUserInfo loginUser) {
		this.loginUser = loginUser;
	}

	public LoginUserInfo getLoginUser() {
		return loginUser;
	}

	/**
	 * @return 昵称
	 */
	public String getNickName() {
		return loginUser != null ? loginUser.getNickName() : "";
	}

	/**
	 * @return 用户名
	 */
	public String getUserName() {
		return loginUser != null ? loginUser.getUserName() : "";
	}

	/**
	 * @return 用户头像
	 */
	public String getUserLogo() {
		return loginUser != null ? loginUser.getUserLogo() : "";
	}

	/**
	 * 设置用户学校
	 */
	public void setUserSchool(String school) {
		if (loginUser != null) {
			loginUser.setUserSchool(school);
		}
	}

	/**
	 * @return 用户学校
	 */
	public String getUserSchool() {
		// When a profile is present this returns the profile's school as stored, which may be
		// null, because LoginUserInfo leaves userSchool unset by default.
		return loginUser != null ? loginUser.getUserSchool() : "";
	}

	/**
	 * Same as getUserSchool.
	 */
	public String getSchool() {
		return getUserSchool();
	}

	public String getSchoolName() {
		return getUserSchool();
	}

	/**
	 * Schools are told apart by their names, so the name is the id.
	 */
	public String getSchoolId() {
		return getUserSchool();
	}

	/**
	 * The account's login name, "" without a profile.
	 */
	public String getAccountKey() {
		// Reads userName directly and turns a null name into "", so callers get "" whether the
		// whole profile or only the name is missing.
		String name = loginUser != null ? loginUser.getUserName() : null;
		return name == null ? "" : name;
	}

	public void setSchool(String school) {
		setUserSchool(school);
	}

	/**
	 * The app's user id, 0 without a profile.
	 */
	public long getUserId() {
		return loginUser != null ? loginUser.getUserId() : 0;
	}

	public long getId() {
		return getUserId();
	}

	public int getStudentStatus() {
		return loginUser != null ? loginUser.getStudentStatus() : 0;
	}

	/**
	 * 设置标签
	 */
	public void setUserLabels(List<UserLabelEntity> lst) {
		if (loginUser != null) {
			loginUser.setUserLabels(lst);
		}
	}

	/**
	 * @return 标签列表
	 */
	public List<UserLabelEntity> getUserLabels() {
		// The fallback is an immutable empty list, so adding to the result when there is no
		// profile throws UnsupportedOperationException.
		return loginUser != null ? loginUser.getUserLabels() : Collections.<UserLabelEntity>emptyList();
	}

	/**
	 * Same as getUserLabels.
	 */
	public List<UserLabelEntity> getLabels() {
		return getUserLabels();
	}

	public void setLabels(List<UserLabelEntity> labels) {
		setUserLabels(labels);
	}

	/**
	 * @return vip
	 */
	public int getVip() {
		// Within this class extUser is assigned only by the Parcel constructor, so an instance
		// made with the public constructor or with createDefault reports 0 here.
		return extUser != null ? extUser.getVip() : 0;
	}

	/**
	 * @return 性别
	 */
	public int getSex() {
		return loginUser != null ? loginUser.getSex() : 2;
	}

	/**
	 * 设置性别
	 */
	public void setSex(int sex) {
		if (loginUser != null) {
			loginUser.setSex(sex);
		}
	}

	/**
	 * 创建默认UserInfo
	 */
	public static UserInfo createDefault() {
		LoginUserInfo loginUserInfo = LoginUserInfo.defaultUser();
		UserInfo userInfo = new UserInfo(loginUserInfo);
		userInfo.defaultFlag = true;

		return userInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is defaultFlag, loginUser, extUser, and the Parcel constructor reads in the
		// same order. writeParcelable also accepts null, which readParcelable returns as null.
		dest.writeByte(this.defaultFlag ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.loginUser, flags);
		dest.writeParcelable(this.extUser, flags);
	}

	protected UserInfo(Parcel in) {
		this.defaultFlag = in.readByte() != 0;
		this.loginUser = in.readParcelable(LoginUserInfo.class.getClassLoader());
		this.extUser = in.readParcelable(ExtUserInfo.class.getClassLoader());
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo fromParcel(Parcel parcel) {
			return new UserInfo(parcel);
		}

		public UserInfo[] createArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return createArray(size);
		}
	};
}
