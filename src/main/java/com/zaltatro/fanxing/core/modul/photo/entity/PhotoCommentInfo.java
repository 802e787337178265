/*
 * Holds one photo comment as used by the comment list and post callbacks; nickName is what a reply
 * quotes.
 */
package com.zaltatro.fanxing.core.modul.photo.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class PhotoCommentInfo implements Initable {
	/**
	 * 评论ID
	 */
	public int photoDiscussId;
	/**
	 * 照片ID
	 */
	public int photoId;
	/**
	 * 用户ID
	 */
	public int userId;
	/**
	 * 用户昵称
	 */
	public String nickName;
	/**
	 * 用户头像
	 */
	public String userLogo;
	/**
	 * 评论内容
	 */
	public String content;
	/**
	 * 评论时间
	 */
	public long addTime;

	public int parentId;
}
