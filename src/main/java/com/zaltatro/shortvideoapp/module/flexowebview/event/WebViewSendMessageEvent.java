/*
 * Empty class with no fields or methods; its instances carry only their type.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.event;

public class WebViewSendMessageEvent {
}
