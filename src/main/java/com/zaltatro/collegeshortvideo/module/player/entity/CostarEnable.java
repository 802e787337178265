/*
 * Initable data holder with a single integer enable field.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class CostarEnable implements Initable {

	public int enable;
}
