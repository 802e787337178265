package com.zaltatro.fanxing.shortvideo.search.event;

/**
 * 清除搜索历史记录
 */
public class ClearHistoryEvent {

}
