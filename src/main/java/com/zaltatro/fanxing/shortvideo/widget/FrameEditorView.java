/*
 * Draws a band for each effect behind a seek bar of the video's length. The host sets the max and
 * the effect list. onDraw maps each effect's start and end onto the seek bar's track and fills a
 * rectangle in a colour chosen by the effect's type. The view listens to its own seek bar, redraws
 * on each progress change and passes the three events on to one OnProgressChangedListener.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;

import java.util.List;

/**
 * The time line of the effect editor: a seek bar over the video's length, with each applied
 * effect drawn as a coloured band from its start to its end time. Progress and max are in ms.
 */
public class FrameEditorView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Receives the seek bar events of the time line.
     */
    public interface Callback extends SeekBar.OnSeekBarChangeListener {
    }

    public interface OnProgressChangedListener extends SeekBar.OnSeekBarChangeListener {
    }

    public interface OnFrameSeekListener extends SeekBar.OnSeekBarChangeListener {
    }

    /**
     * Chosen by effect type modulo the array length, so with six entries type 7 takes the second
     * colour.
     */
    private static final int[] EFFECT_COLORS = {
            0xCCFF4F7B, 0xCC4FC3FF, 0xCCFFC94F, 0xCC7BFF4F, 0xCCB04FFF, 0xCCFF8A4F
    };

    private final SeekBar seekBar;
    private final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<EffectParam> effectList;
    private OnProgressChangedListener onProgressChangedListener;
    /**
     * Kept as a long for the drawing maths, and cast to int for the seek bar.
     */
    private long maxProgressValue;

    public FrameEditorView(Context context) {
        this(context, null);
    }

    public FrameEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default, so without this the bands would never be drawn.
        setWillNotDraw(false);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * The list is kept, not copied, so effects added to it later show on the next draw.
     */
    public void setEffectList(List<EffectParam> effectList) {
        this.effectList = effectList;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.onProgressChangedListener = listener;
    }

    public void setMaxProgressValue(long max) {
        this.maxProgressValue = max;
        // Progress and effect times are both scaled against this max, so they must share one unit.
        seekBar.setMax((int) max);
        invalidate();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        invalidate();
    }

    /**
     * Back to the start of the time line; redraws the effects.
     */
    public void reset() {
        seekBar.setProgress(0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effectList == null || effectList.isEmpty() || maxProgressValue <= 0) {
            return;
        }
        // Bands cover only the track inside the seek bar's padding, in this layout's coordinates,
        // since the seek bar is a direct child.
        int left = seekBar.getLeft() + seekBar.getPaddingLeft();
        int right = seekBar.getRight() - seekBar.getPaddingRight();
        int width = right - left;
        if (width <= 0) {
            return;
        }
        // Bands fill the height inside this view's own padding, not just the seek bar's height.
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < effectList.size(); i++) {
            EffectParam param = effectList.get(i);
            if (param == null) {
                continue;
            }
            // Times are clamped to the track. With max 10000, left 20 and width 500, an effect
            // from 2000 to 12000 runs from x 120 to x 520.
            float start = left + width * Math.min(1f, Math.max(0f, param.getmStartTime() / (float) maxProgressValue));
            float end = left + width * Math.min(1f, Math.max(0f, param.getmEndTime() / (float) maxProgressValue));
            // Skips effects that end at or before their start, including any that lie wholly
            // outside 0 to max once clamped.
            if (end <= start) {
                continue;
            }
            effectPaint.setColor(colorOf(param.getmEffectType()));
            canvas.drawRect(start, top, end, bottom, effectPaint);
        }
    }

    private static int colorOf(int effectType) {
        if (effectType < 0) {
            // A negative type would give a negative index from the modulo, so it is drawn grey
            // instead.
            return Color.GRAY;
        }
        return EFFECT_COLORS[effectType % EFFECT_COLORS.length];
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Redraws on every change, so bands added to the shared list appear as the seek bar moves.
        invalidate();
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onStopTrackingTouch(seekBar);
        }
    }
}
