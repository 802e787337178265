/*
 * Carries a status, phone number, SIM number and month and day counters, and converts them to and
 * from JSON text. toJSONString writes all five, turning a null phoneNum or simno into "".
 * fromJsonString reads back only phoneNum, status and simno, so month and day stay 0 after
 * parsing.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

import android.text.TextUtils;

import org.json.JSONObject;

public class FeedBackChianNetFreeInfo {
	
	public String status;
	
	public String phoneNum;
	
	public String simno;
	
	public long month;

	public long day;

	
	public String toJSONString(){
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", status);
			jsonObject.put("phoneNum", phoneNum == null ? "":phoneNum);
			jsonObject.put("simno", simno == null ? "":simno);
			jsonObject.put("day", day);
			jsonObject.put("month", month);
			
		} catch (Exception e) {
		}
		return  jsonObject.toString();
	}
	
	public static FeedBackChianNetFreeInfo fromJsonString(String jsonStr){
		FeedBackChianNetFreeInfo freeInfo = new FeedBackChianNetFreeInfo();
		try{
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws on a missing key and the catch is empty, so the fields after
				// the missing one stay null.
				freeInfo.phoneNum = jsonObject.getString("phoneNum");
				freeInfo.status = jsonObject.getString("status");
				freeInfo.simno = jsonObject.getString("simno");
				
			}
		}catch (Exception e) {
		}
		
		return freeInfo;
	}
}
