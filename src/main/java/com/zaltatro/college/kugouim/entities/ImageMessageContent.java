/*
 * Image message content with type 1, holding a url and a local image string that round-trip
 * through a two-key JSON object.
 */
package com.zaltatro.college.kugouim.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageContent extends MessageContent {
	public String url;
	public String localImg;

	public ImageMessageContent() {
		type = 1;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", valueOrEmpty(url));
			json.put("local_img", valueOrEmpty(localImg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Missing keys become empty strings through optString. Malformed JSON prints the stack trace
	 * and returns this with the fields unchanged.
	 */
	public MessageContent parse(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			url = json.optString("url");
			localImg = json.optString("local_img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public String getText() {
		return "图片消息";
	}
}
