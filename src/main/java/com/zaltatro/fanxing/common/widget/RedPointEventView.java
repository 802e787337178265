/*
 * Shows a drawn red circle while TagManager holds any of the configured tags, and hides it
 * otherwise. It checks again when the tags are set, when the view is attached, and on each
 * ConfigEvent for one of its tags. It receives these events through the default EventBus while
 * attached.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.fanxing.config.event.ConfigEvent;
import com.zaltatro.fanxing.tag.manager.TagManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A red dot that shows while TagManager holds any of the tags it is configured with (such as
 * "message_center" or "update"), and follows the tags as they are added and removed.
 */
public class RedPointEventView extends View {

    private final List<String> configs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedPointEventView(Context context) {
        this(context, null);
    }

    public RedPointEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFFF3B30);
        setVisibility(GONE);
    }

    public void setConfigs(List<String> tags) {
        configs.clear();
        if (tags != null) {
            configs.addAll(tags);
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only if not yet registered, since the view may be attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * EventBus calls this on the main thread, as its name requests; events for other tags are
     * ignored.
     */
    public void onEventMainThread(ConfigEvent event) {
        if (event != null && configs.contains(event.config)) {
            refresh();
        }
    }

    /**
     * Visible if at least one configured tag is present; with no tags configured the view is GONE.
     */
    private void refresh() {
        boolean show = false;
        for (String tag : configs) {
            if (TagManager.getInstance().hasTag(tag)) {
                show = true;
                break;
            }
        }
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred and fills the shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
