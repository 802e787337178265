/*
 * Plain text content with type 0; big expressions extend it.
 */
package com.zaltatro.college.kugouim.entities;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageContent extends MessageContent {
	public String message;

	public TextMessageContent() {
		type = 0;
	}

	/**
	 * Keeps the previous message on null or empty input, and returns this so the call can be
	 * chained onto a constructor.
	 */
	public MessageContent setText(String text) {
		if (!TextUtils.isEmpty(text)) {
			message = text;
		}
		return this;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getText() {
		return message == null ? "" : message;
	}
}
