/*
 * Video message content with type 2, holding public fields and returning a fixed label as its
 * text.
 */
package com.zaltatro.college.kugouim.entities;

public class VideoMessageContent extends MessageContent {
	public String url;
	public String thumbnail;
	public int duration;
	public String title;

	public VideoMessageContent() {
		type = 2;
	}

	@Override
	public String getText() {
		return "视频消息";
	}
}
