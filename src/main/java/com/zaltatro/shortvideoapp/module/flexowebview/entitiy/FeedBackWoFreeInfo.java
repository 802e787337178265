/*
 * Holds a phone number with its token, status, the counters unitry3days and oldunitry3days, SIM
 * number, month and day, plus an optional king product block, and converts them to and from JSON.
 * toJSONString writes the base fields flat and nests the king fields under "kingInfo".
 * fromJsonString reads a smaller set, so simno, day and month keep their Java defaults.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

import android.text.TextUtils;

import org.json.JSONObject;

public class FeedBackWoFreeInfo {

  public String phoneNum;

  public String token;

  public int status;

  public int unitry3days;

  public int oldunitry3days;

  public String simno;

  public long month;

  public long day;

  public String kingPhone;

  public long kingMonth;

  public long kingDay;

  public String statetag;

  public String product;

  public String from;

  public String toJSONString() {

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("status", status);
      jsonObject.put("unitry3days", unitry3days);
      jsonObject.put("oldunitry3days", oldunitry3days);
      jsonObject.put("phoneNum", phoneNum == null ? "" : phoneNum);
      jsonObject.put("simno", simno == null ? "" : simno);
      jsonObject.put("token", token == null ? "" : token);
      jsonObject.put("day", day);
      jsonObject.put("month", month);
      // TextUtils.isEmpty is true for both null and "", so when product is unset the output has no
      // kingInfo key at all.
      if (!TextUtils.isEmpty(product)) {
        JSONObject kingInfo = new JSONObject();
        kingInfo.put("productId", product);
        kingInfo.put("statetag", statetag);
        kingInfo.put("kingDay", kingDay);
        kingInfo.put("kingMonth", kingMonth);
        kingInfo.put("kingPhone", kingPhone);
        jsonObject.put("kingInfo", kingInfo);
      }
    } catch (Exception e) {
    }
    return jsonObject.toString();
  }

  public static FeedBackWoFreeInfo fromJsonString(String jsonStr) {
    FeedBackWoFreeInfo freeInfo = new FeedBackWoFreeInfo();
    try {
      if (!TextUtils.isEmpty(jsonStr)) {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // optString yields "" and optInt yields 0 for a missing key, so absent top-level fields
        // never abort parsing, unlike the getString calls in the kingInfo block.
        freeInfo.phoneNum = jsonObject.optString("phoneNum");
        freeInfo.token = jsonObject.optString("token");
        freeInfo.status = jsonObject.optInt("status");
        freeInfo.from = jsonObject.optString("from");
        if (jsonObject.has("kingInfo")) {
          JSONObject kingInfo = jsonObject.getJSONObject("kingInfo");
          freeInfo.product = kingInfo.getString("productId");
          freeInfo.statetag = kingInfo.getString("statetag");
          // Replaces the parsed status, but only after productId and statetag have both parsed,
          // because a getString failure jumps to the empty catch before this line runs.
          freeInfo.status = 8;
        }
      }
    } catch (Exception e) {
    }

    return freeInfo;
  }
}
