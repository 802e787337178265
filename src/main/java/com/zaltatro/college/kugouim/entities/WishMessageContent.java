/*
 * Wish content with type 6, parsed from a JSON string into title, label and media fields. getText,
 * and so the summary, returns the raw string itself.
 */
package com.zaltatro.college.kugouim.entities;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WishMessageContent extends MessageContent {

	private String mediaType = "";
	private String mediaId = "";
	private String wishTitle = "";
	private String imgUrl = "";
	private String labelName = "";
	private String labelColor = "";
	private String text;

	public WishMessageContent() {
		this.type = 6;
	}

	/**
	 * Stores the raw string before parsing, so it is kept even when the JSON is malformed; in that
	 * case the fields keep their previous values, which start as empty strings. Missing keys also
	 * give empty strings.
	 */
	public MessageContent parse(String msg) {

		this.text = msg;

		if (!TextUtils.isEmpty(msg)) {
			JSONObject json;
			try {
				json = new JSONObject(msg);
				mediaId = json.optString("media_id");
				mediaType = json.optString("media_type");
				wishTitle = json.optString("wish_title");
				imgUrl = json.optString("img_url");
				labelName = json.optString("label_name");
				labelColor = json.optString("label_color");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	@Override
	public String getText() {
		return text;
	}

	public String getWishTitle() {
		return wishTitle;
	}

	public String getLabelName() {
		return labelName;
	}

	public String getLabelColor() {
		return labelColor;
	}

}
