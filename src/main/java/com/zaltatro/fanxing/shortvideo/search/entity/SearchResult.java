/*
 * Wraps the audio list from a search so the presenter can pass it to showResult.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 搜索结果Entity
 */
public class SearchResult implements Initable {
	public AudioListEntity audioListEntity;
}
