/*
 * Event wrapping one mutable boolean, started, set through the constructor.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

/**
 * 播放开始状态事件
 */

public class PlayStartEvent {

	public boolean started;

	public PlayStartEvent(boolean started) {
		this.started = started;
	}
}
