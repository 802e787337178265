/*
 * Holds a user's id, coin balance, nickname, logo, live status and count of managed rooms as
 * public fields.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class UserCoin implements Initable {
	/**
	 * 用户Id
	 */
	public long userId;
	/**
	 * 花币
	 */
	public double coin;
	/**
	 * 用户昵称
	 */
	public String nickName;
	/**
	 * 用户头像
	 */
	public String userLogoM;
	/**
	 * 直播状态
	 */
	public int liveStatus;
	/**
	 * 管理房间个数
	 */
	public int managerRooms;
}
