/*
 * Initable bean for a deleted work, holding its id and an integer type.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 作品删除bean
 */

public class OpusDel implements Initable {
	public String id;
	public int type;
}
