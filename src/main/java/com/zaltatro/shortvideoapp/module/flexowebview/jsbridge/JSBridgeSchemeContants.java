/*
 * Holds the URL prefix that marks a navigation as a bridge call.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.jsbridge;

public class JSBridgeSchemeContants {

  public static final String KUGOUR_SCHEME = "kugoujsbridge://start.kugou_jsbridge";
}
