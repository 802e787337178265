/*
 * Initable holder for a single view_id string.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class VideoViewId implements Initable {
	public String view_id;
}
