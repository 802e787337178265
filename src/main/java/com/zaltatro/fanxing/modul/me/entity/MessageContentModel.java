/*
 * One message entry (type, time, summary and read flag) that converts to and from org.json
 * objects. Both directions use the keys type, time, msg and hasRead, so fields written by
 * toJsonObject are read back by fromJson under the same names.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContentModel implements Initable {
	public int type;// 类型
	public long time;// 时间
	public String msg;// 摘要
	public boolean hasRead = false;// 是否已读

	public MessageContentModel() {

	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * The catch only satisfies the checked JSONException, so a failing put would leave a partly
	 * filled object rather than throw. A null msg is left out, since put with a null value removes
	 * the key.
	 */
	public JSONObject toJsonObject() {
		JSONObject versionJO = new JSONObject();
		try {
			versionJO.put("type", type);
			versionJO.put("time", time);
			versionJO.put("msg", msg);
			versionJO.put("hasRead", hasRead);
		} catch (JSONException e) {
		}
		return versionJO;
	}

	/**
	 * A null argument yields a default model (type 0, time 0, msg null, unread). Missing keys fall
	 * back to the optX defaults: 0, false, or an empty string for msg.
	 */
	public static MessageContentModel fromJson(JSONObject jsonObject) {
		MessageContentModel versionEntity = new MessageContentModel();
		if (jsonObject != null) {
			versionEntity.type = jsonObject.optInt("type");
			versionEntity.time = jsonObject.optLong("time");
			versionEntity.msg = jsonObject.optString("msg");
			versionEntity.hasRead = jsonObject.optBoolean("hasRead");
		}

		return versionEntity;
	}
}
