/*
 * Carries one playing flag, taken from the constructor argument.
 */
package com.zaltatro.collegeshortvideo.module.player.event;

/**
 * 播放状态
 */
public class PlayState {
	public boolean playing = false;
	public PlayState(boolean isPlay) {
		this.playing = isPlay;
	}
}
