/*
 * Parses a phone number, SIM number and token from JSON, and treats the result as valid only when
 * the phone number is non-empty. fromJsonString uses getString, so a missing key silently ends
 * parsing and leaves the later fields null. Empty input gives an instance whose isValid is false.
 * The nested Result writes a status code and error text as JSON, with a null error written as "".
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 渠道免流相关处理（页面起来时后台的事件）
 *
 */
public class OpenWoFreeInfo {
	
	public String phoneNum;
	
	public String simno;
	
	public String token;
	
	public static OpenWoFreeInfo fromJsonString(String jsonStr){
		OpenWoFreeInfo freeInfo = new OpenWoFreeInfo();
		try{
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObject = new JSONObject(jsonStr);
				freeInfo.phoneNum = jsonObject.getString("phoneNum");
				freeInfo.simno = jsonObject.getString("simno");
				freeInfo.token = jsonObject.getString("token");
				
			}
		}catch (Exception e) {
		}
		
		return freeInfo;
	}
	
	/**
	 * 是否有效
	 */
	public boolean isValid()
	{
		return !TextUtils.isEmpty(phoneNum);
	}
	
	
	/**
	 * 免流处理的结果
	 */
	public static class Result {
		
		public int status = 0;
		
		public String error;
		
		public String toJSONString(){
			JSONObject result = new JSONObject();
			try{
				result.put("status", status);
				result.put("error", error == null ? "" : error);
			}catch (Exception e) {
			}
			return result.toString();
		}

	}
}
