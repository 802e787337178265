/*
 * Holds one type string, which starts as the text "null" and not as a null reference.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

public class FeedBackLoginStatus {
  private String type = "null";

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
