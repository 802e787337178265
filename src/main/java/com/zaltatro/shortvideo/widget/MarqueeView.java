/*
 * Scrolls one line of text horizontally in an endless loop, drawing repeated copies so no gap
 * opens in the line. Styled attributes supply the text, colour, shadow, size, scroll speed and
 * maximum width. setText appends a four-space gap and measures the result, and onMeasure sizes the
 * view from that width and the font height. onDraw advances the offset by elapsed time and
 * schedules the next frame while running; start begins the motion, and pause stops further frames.
 */
package com.zaltatro.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideo.ShortVideoResources;

public class MarqueeView extends View {
	
	/**
	 * RESET is the initial state. start treats it as a fresh run from offset 0, whereas from
	 * STOPPED it resumes at the current offset.
	 */
	private static final int	STATE_RUNNING	= 0;
	private static final int	STATE_STOPPED	= 1;
	private static final int	STATE_RESET		= 2;
	
	private TextPaint			textPaint;
	
	private float				maxWidth;
	private float				textWidth;
	private String				text			= "";
	/**
	 * Scroll speed in pixels per second, read from the speed dimension attribute.
	 */
	private float				speed			= 50;
	private float				offsetX;
	
	private int					state;
	
	private long				lastFrameTime;
	
	public MarqueeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs);
	}
	
	public MarqueeView(Context context) {
		this(context, null);
	}
	
	private void initAttributes(Context context, AttributeSet attrs) {
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		final TypedArray a = context.obtainStyledAttributes(attrs, ShortVideoResources.Styleable.MarqueeView);
		text = a.getString(ShortVideoResources.Styleable.MarqueeView_txt);
		speed = a.getDimension(ShortVideoResources.Styleable.MarqueeView_speed, 50);
		maxWidth = a.getDimension(ShortVideoResources.Styleable.MarqueeView_max_width, 200);
		int textColor = a.getColor(ShortVideoResources.Styleable.MarqueeView_txt_color, Color.TRANSPARENT);
		int textShadowcolor = a.getColor(ShortVideoResources.Styleable.MarqueeView_txt_shadow, Color.TRANSPARENT);
		// The default of 14 is in raw pixels, since getDimensionPixelSize returns pixels.
		float textSize = a.getDimensionPixelSize(ShortVideoResources.Styleable.MarqueeView_txt_size, 14);
		a.recycle();
		
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		// Shadow of radius 1, offset one pixel right and down; the transparent default colour
		// makes it invisible.
		textPaint.setShadowLayer(1, 1, 1, textShadowcolor);
		
		state = STATE_RESET;
		// text may be null from the attributes; setText ignores empty input, leaving the value as
		// read, and onDraw then draws nothing.
		setText(text);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (!TextUtils.isEmpty(text) && speed != 0) {
			
			final long time = SystemClock.uptimeMillis();
			
			if (lastFrameTime > 0) {
				// Elapsed milliseconds times speed over 1000 gives pixels moved: 16 ms at 50 px/s
				// shifts 0.8 px left. The remainder keeps offsetX between -textWidth and 0, so the
				// copies tile seamlessly.
				offsetX -= (time - lastFrameTime) * speed / 1000;
				offsetX %= textWidth;
			}
			
			// Only a running marquee records the frame time; with lastFrameTime at 0, the first
			// frame after start is drawn without moving.
			if (state == STATE_RUNNING) {
				lastFrameTime = time;
			}
			
			float i = 0;
			// Copies are placed every textWidth pixels from offsetX until the visible width is
			// covered, each with its ascent top at the view's top edge.
			while (i < getMeasuredWidth() - offsetX) {
				canvas.drawText(text, offsetX + i, -textPaint.ascent(), textPaint);
				i += textWidth;
			}
			
			if (state == STATE_RUNNING) {
				invalidate();
			}
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is one line of text, from ascent to descent at the current text size.
		int height = (int) (textPaint.descent() - textPaint.ascent());
		
		switch (mode) {
		case MeasureSpec.UNSPECIFIED:
		case MeasureSpec.AT_MOST:
			// EXACTLY keeps the parent's width. Otherwise the width is the text width including
			// the gap, limited by the parent under AT_MOST and by maxWidth, which defaults to 200.
			width = (int) (mode == MeasureSpec.AT_MOST ? Math.min(width, textWidth) : textWidth);
			width = (int) Math.min(width, maxWidth);
			break;
		}
		
		setMeasuredDimension(width, height);
	}
	
	public void setText(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.text = text + "    ";
			textWidth = textPaint.measureText(this.text);
			offsetX = 0;
			lastFrameTime = 0;
			requestLayout();
		}
	}

	public void start() {
		
		// Ignored while already running or when the view is disabled.
		if (state == STATE_RUNNING || !isEnabled()) return;
		
		if (state == STATE_STOPPED) {
			lastFrameTime = 0;
			state = STATE_RUNNING;
			invalidate();
		} else if (state == STATE_RESET) {
			offsetX = 0;
			lastFrameTime = 0;
			state = STATE_RUNNING;
			invalidate();
		}
	}

	public void pause() {
		state = STATE_STOPPED;
	}
	
}
