/*
 * Event holding a report type string, a video id and a count, all set by the constructor and left
 * mutable.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

public class ReportEvent {

	public String type;
	public String videoId;
	public int count;

	public ReportEvent(String type, String videoId, int count) {
		this.type = type;
		this.videoId = videoId;
		this.count = count;
	}
}
