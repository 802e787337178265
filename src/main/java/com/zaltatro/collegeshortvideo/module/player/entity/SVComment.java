/*
 * Initable bean for one comment, holding its author, content, times, parent comment fields, reply
 * count and like state. SVCommentListResult copies most of these fields into LikeMeUserEntity
 * items.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 评论数据bean。
 */

public class SVComment implements Initable{
	public String id;
	public int user_id;
	public String user_name;
	public String user_sex;
	public String content;
	public String addtime;
	public String user_pic;
	public Like like;
	//视频封面
	public String video_cover;
	public String special_child_id;
	public int pid;
	public String pcontent;
	public String puser;
	public String puser_id;

	public int status;
	public int reply_num;
	public int delPid;
	public String action;
	public int content_type;
	public int star_v_status;
	public String updatetime;

	/**
	 * Non-static inner class, so each Like instance belongs to an enclosing SVComment; it holds
	 * the like count and the haslike flag.
	 */
	public class Like implements Initable{
		public int count;
		public boolean haslike;
	}
}
