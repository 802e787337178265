/*
 * Holds an isExist int and a list of recommended strings for a nickname check.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

/**
 * 检测是否存在相同昵称
 *
 */
public class verifyNicknameInfo implements Initable {
	public int isExist;
	public List<String > recommendationList;
}
