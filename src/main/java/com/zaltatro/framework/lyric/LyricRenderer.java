/*
 * Declares what a lyric view exposes: its LyricData, row height, content width, text size and
 * Paint, plus refresh, reset, clear, fade-mode and scrolling queries.
 */
package com.zaltatro.framework.lyric;

import android.graphics.Paint;

/**
 * @description 歌词渲染器
 *
 */
public interface LyricRenderer {
	
	public LyricData getLyricData();
	
	public void setLyricData(LyricData lyricData);
	
	/**
	 * @return 行高
	 */
	public float getRowHeight();
	
	public float getContentWidth();
	
	public void refreshView();
	
	public void reset();
	
	public boolean isFadeMode();
	
	public void clearLyric();
	
	public boolean isScrolling();
	
	public float getTextSize();
	
	public Paint getPen();
}
