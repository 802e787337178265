/*
 * Video intro content with type 4 that serializes a video hash, thumbnail, title and time into
 * JSON; getText gives a fixed label.
 */
package com.zaltatro.college.kugouim.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoIntroContent extends MessageContent {
	public String videoHash;
	public String thumb;
	public String title;
	public long time;

	public VideoIntroContent() {
		type = 4;
	}

	/**
	 * Null strings become empty, and the JSON keys differ from the field names; for example, thumb
	 * is written as videothumb.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("videoHash", valueOrEmpty(videoHash));
			json.put("videothumb", valueOrEmpty(thumb));
			json.put("videotitle", valueOrEmpty(title));
			json.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getText() {
		return "视频介绍";
	}
}
