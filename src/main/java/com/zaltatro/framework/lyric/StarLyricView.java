/*
 * Draws karaoke-style lyrics on two lines: the current row, with its sung words overdrawn in the
 * highlight color, and the next row in normal color. Even rows put the current row on the upper
 * line and odd rows on the lower one. drawLyrics reads the playback state from the inherited
 * LyricData and scrolls overflowing rows through computeRowX. It also records in clipRect the half
 * that holds the current row and calls RowChangedListener near each row's end. refreshView then
 * chooses between a full redraw and one limited to clipRect.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

public class StarLyricView extends LyricView {
	private Rect clipRect = new Rect();
	/**
	 * Only Gravity.CENTER and Gravity.RIGHT shift text; any other value leaves rows at the left
	 * padding.
	 */
	private int gravity;
	/**
	 * Set after the one full invalidate that starts routine refreshes, so later ones redraw only
	 * clipRect; cleared by every forced full refresh.
	 */
	private boolean fullInvalidated = false;
	/**
	 * Pixels an overflowing current row has been shifted left; reset to 0 whenever the row
	 * changes.
	 */
	private int scrollOffset;
	private float primaryTextSize;
	/**
	 * A value of 0 means the next row is drawn at primaryTextSize.
	 */
	private float secondaryTextSize;
	/**
	 * Tolerance in ms around the end of a row's last word, inside which the row-change callback
	 * fires; default 500.
	 */
	private long refreshStep = 500;
	/**
	 * Last row for which onRowChanged was fired; -1 means none since construction or reset.
	 */
	private int lastNotifiedRow = -1;
	private RowChangedListener rowChangedListener;
	
	public interface RowChangedListener{
		public void onRowChanged();
	}

	public StarLyricView(Context context) {
		super(context);
	}

	public StarLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnRowChangedListener(RowChangedListener listener){
		rowChangedListener = listener;
	}

	@Override
	protected void drawHint(Canvas canvas) {
		pen.setTextSize(primaryTextSize);
		pen.setColor(normalColor);
		int height = getHeight();
		int left = getPaddingLeft();
		float x = left;
		float textY = height * 1.0f / 2 + ((hintTextHeight * 1.0f) / 2)
				- pen.getFontMetrics().descent;
		canvas.drawText("音乐总有新玩法", x, textY, pen);
	}

	@Override
	protected synchronized void drawLyrics(Canvas canvas) {
		if (lyricData == null || canvas == null)
			return;
		pen.setColor(normalColor);
		pen.setTextSize(primaryTextSize);
		int width = getWidth();
		int height = getHeight();
		int drawAreaWidth = width - getPaddingLeft() - getPaddingRight();
		int drawAreaHeight = height - getPaddingTop() - getPaddingBottom();
		int criticalWidth = (int) (drawAreaWidth * 0.75);
		int row = lyricData.getCurrentRow();//当前显示第几行
		int column = lyricData.getCurrentWord();//当前显示第几列
		// Even rows (isOddRow true) put the current row on the upper line and the next row on the
		// lower one; odd rows swap them, so a row keeps its line when it becomes current.
		boolean isOddRow = row % 2 == 0;
		// On a row change the horizontal scroll restarts. If the previous row ended without a
		// callback (lastNotifiedRow two behind), that missed one is fired now. Example:
		// lastNotifiedRow 3 and row 5 set it to 4 and notify.
		if (lyricData.isRowChanged()) {
			scrollOffset = 0;
			if(row != 0 && lastNotifiedRow == row - 2){
				lastNotifiedRow = row - 1;
				notifyRowChanged();
			}
		}
		String[][] wordsOfLyric = lyricData.getWords();
		String[] wordsOfRow = wordsOfLyric[row];
		int rowLength = wordsOfRow.length;
		StringBuilder rowBuilder = new StringBuilder();
		StringBuilder highlightRowBuilder = new StringBuilder();
		// Builds the whole row and, separately, the prefix of words up to and including column; a
		// column below 0 leaves the highlight empty.
		for (int i = 0; i < rowLength; i++) {
			String word = wordsOfRow[i];
			rowBuilder.append(word);
			if (i <= column) {
				highlightRowBuilder.append(word);
			}
		}
		String rowString = rowBuilder.toString();
		String highlightRowString = highlightRowBuilder.toString();
		float rowTextLength = pen.measureText(rowString);
		float highlightRowTextLength = pen.measureText(highlightRowString);
		//当前以上一字逐字过渡至下一句
		if(column == rowLength -1 && row != lastNotifiedRow){
			long wordStartTime = lyricData.getWordBeginTimes()[row][column];
			long wordInterval = lyricData.getWordDurations()[row][column];
			long rowStartTime = lyricData.getRowBeginTimes()[row];
			if(wordInterval > 5000){//修正超大时长
				wordInterval = 5000;
			}
			long diff = lyricData.getCurrentTime() - (rowStartTime + wordStartTime + wordInterval);
			if(Math.abs(diff) < refreshStep){
				lastNotifiedRow = row;
				notifyRowChanged();
			}
		}
		// Stays empty on the last row, so nothing is drawn on the other line then.
		String nextRowString = "";
		int rowCount = lyricData.getWords().length;
		if(row < rowCount -1){
			String[] nextLyricRow = lyricData.getWords()[row + 1];
			int nextLyricRowLength = nextLyricRow.length;
			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < nextLyricRowLength; i++) {
				temp.append(nextLyricRow[i]);
			}
			nextRowString = temp.toString();
		}
		if (isOddRow) {
			// clipRect covers the half of the draw area that holds the current row; refreshView
			// limits routine invalidations to it.
			clipRect.set(0, 0, drawAreaWidth, drawAreaHeight / 2);
			float rowX = getPaddingLeft();
			float rowY = height / 2 - rowTextHeight / 2.0f
					- pen.getFontMetrics().descent;
			rowX = computeRowX(drawAreaWidth, criticalWidth, rowTextLength, highlightRowTextLength, rowX);
			// measureNextRow restores primaryTextSize, so the current row is still drawn at the
			// primary size.
			float nextRowTextLength = measureNextRow(nextRowString);
			float nextRowX = getPaddingLeft();
			float nextRowY = height - pen.getFontMetrics().descent;
			if (gravity == Gravity.CENTER) {
				nextRowX += (drawAreaWidth - nextRowTextLength) / 2;
			} else if (gravity == Gravity.RIGHT) {
				nextRowX += (drawAreaWidth - nextRowTextLength);
			}
			// The highlighted prefix is drawn over the full row at the same origin, so the sung
			// words change color in place.
			canvas.drawText(rowString, rowX, rowY, pen);
			canvas.save();
			pen.setColor(highlightColor);
			canvas.drawText(highlightRowString, rowX, rowY, pen);
			canvas.restore();
			pen.setColor(normalColor);
			pen.setTextSize(secondaryTextSize == 0 ? primaryTextSize: secondaryTextSize);
			canvas.drawText(nextRowString, nextRowX, nextRowY, pen);
		} else {
			clipRect.set(0, drawAreaHeight / 2, drawAreaWidth, drawAreaHeight);
			float rowX = getPaddingLeft();
			float rowY = height / 2 - rowTextHeight / 2.0f
					- pen.getFontMetrics().descent;
			float nextRowTextLength = measureNextRow(nextRowString);
			// Here the upper line holds the next row, aligned by gravity to its secondary-size
			// width, while the current row takes the bottom line and scrolls.
			if (gravity == Gravity.CENTER) {
				rowX += (drawAreaWidth - nextRowTextLength) / 2;
			} else if (gravity == Gravity.RIGHT) {
				rowX += (drawAreaWidth - nextRowTextLength);
			}
			float nextRowX = getPaddingLeft();
			float nextRowY = height - pen.getFontMetrics().descent;
			nextRowX = computeRowX(drawAreaWidth, criticalWidth, rowTextLength, highlightRowTextLength, nextRowX);
			canvas.drawText(rowString, nextRowX, nextRowY, pen);
			canvas.save();
			pen.setColor(highlightColor);
			canvas.drawText(highlightRowString, nextRowX, nextRowY, pen);
			canvas.restore();
			pen.setColor(normalColor);
			pen.setTextSize(secondaryTextSize == 0 ? primaryTextSize: secondaryTextSize);
			canvas.drawText(nextRowString, rowX, rowY, pen);
		}
	}

	/**
	 * Measures at the secondary size (primary when that is 0) and switches back to primaryTextSize
	 * before returning.
	 */
	private float measureNextRow(String text) {
		pen.setTextSize(secondaryTextSize == 0 ? primaryTextSize : secondaryTextSize);
		float length = pen.measureText(text);
		pen.setTextSize(primaryTextSize);
		return length;
	}

	//当前行超出宽度时按临界宽度分段左移，否则按对齐方式定位
	private float computeRowX(int drawAreaWidth, int criticalWidth, float rowTextLength, float highlightRowTextLength, float x) {
		// For rows wider than the area, once the highlight passes criticalWidth beyond the current
		// offset, the row jumps left. The jump is the smaller of criticalWidth and the row's remaining
		// overflow. Example: area 400, critical 300, row 900, highlight 320, offset 0 gives offset
		// 300.
		if (rowTextLength > drawAreaWidth) {
			if (highlightRowTextLength - scrollOffset >= criticalWidth) {
				float distance = rowTextLength - drawAreaWidth - scrollOffset;
				if (distance <= criticalWidth) {
					scrollOffset = (int) (scrollOffset + distance);
				} else {
					scrollOffset += criticalWidth;
				}
				x -= scrollOffset;
			} else if (scrollOffset > 0) {
				x -= scrollOffset;
			}
		} else if (gravity == Gravity.CENTER) {
			x += (drawAreaWidth - rowTextLength) / 2;
		} else if(gravity == Gravity.RIGHT){
			x += (drawAreaWidth - rowTextLength);
		}
		return x;
	}

	@Override
	public synchronized void refreshView() {
		if (lyricData != null) {
			//需要时刷新整个界面，否则只刷新当前行所在区域
			if (lyricData.isPositionChanged() || lyricData.isLyricChanged() || forceFullRefresh) {
				invalidate();
				fullInvalidated = false;
				forceFullRefresh = false;
			} else {
				if(!fullInvalidated){
					invalidate();
					fullInvalidated = true;
				}else{
					invalidate(clipRect);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact height the view asks for two row spacings, both margins and one row
		// text height; for example spacing 10, margins 5 and 5 and text height 40 give 70.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = (int) (2.0f * rowSpacing + topMargin + bottomMargin + rowTextHeight);
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	public synchronized void reset() {
		super.reset();
		// Clearing the notified row lets rows be reported again after the lyric restarts.
		lastNotifiedRow = -1;
	}
	
	private void notifyRowChanged(){
		if(rowChangedListener != null){
			rowChangedListener.onRowChanged();
		}
	}

	/************************************** interface ****************************************/

	@Override
	public void setTextSize(float textSize) {
		super.setTextSize(textSize);
		// Kept separately because drawing switches the pen between the primary and secondary
		// sizes.
		primaryTextSize = textSize;
	}
	
	public void setSecondaryTextSize(float textSize){
		secondaryTextSize = textSize;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
    public void setShadowLayer(boolean showShadowLayer) {
        if (showShadowLayer) {
            // A shadow radius of 0 removes the Paint's shadow layer.
            pen.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        } else {
            pen.setShadowLayer(0.0f, 1.0f, 1.0f, Color.BLACK);
        }
    }
	
	public void setRefreshStep(long step){
		refreshStep = step;
	}

}
