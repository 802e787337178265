/*
 * Initable reply to a comment submission, carrying status, msg, the addid, an err_code and a
 * message.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 评论返回类
 */

public class SVCommentResult implements Initable{

	public int status;
	public String msg;
	public int addid;
	public int err_code;
	public String message;

}
