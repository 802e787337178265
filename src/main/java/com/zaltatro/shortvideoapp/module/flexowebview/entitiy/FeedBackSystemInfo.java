/*
 * Plain holder for SIM info, network type, mid and client time strings, each with a getter and
 * setter. Every field starts as the text "null", so a field that was never set reads back as that
 * text and not as a null reference.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

public class FeedBackSystemInfo {

  private String simInfo = "null";
  private String netType = "null";
  private String mid = "null";
  private String clientTime = "null";

  public String getSimInfo() {
    return simInfo;
  }

  public void setSimInfo(String simInfo) {
    this.simInfo = simInfo;
  }

  public String getNetType() {
    return netType;
  }

  public void setNetType(String netType) {
    this.netType = netType;
  }

  public String getMid() {
    return mid;
  }

  public void setMid(String mid) {
    this.mid = mid;
  }

  public String getClientTime() {
    return clientTime;
  }

  public void setClientTime(String clientTime) {
    this.clientTime = clientTime;
  }
}
