/*
 * Serializable data holder for a singer's id, name, intro, avatar and fan count; strings start
 * empty.
 */
package com.zaltatro.fanxing.modul.mobilelive.singer;

import com.zaltatro.shortvideo.common.init.Initable;

import java.io.Serializable;

public class SingerInfoEntity implements Initable, Serializable {
	public long singerId;
	public String singerName = "";
	public String intro = "";
	public String avatar = "";
	public int fansCount = 0;

}
