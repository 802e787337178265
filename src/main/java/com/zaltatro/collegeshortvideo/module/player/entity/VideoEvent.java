/*
 * Event object carrying a single video id set by the constructor.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

public class VideoEvent {
	public String videoId;

	public VideoEvent(String videoId) {
		this.videoId = videoId;
	}

}
