package com.zaltatro.fanxing.core.modul.photo.preview.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed with two fingers (1x to 4x) and moved with one while zoomed.
 * Back at 1x it shows the picture as its scale type says.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoom = new Matrix();
    private ScaleType baseScaleType;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = next / scale;
                scale = next;
                startZoom();
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
    }

    private void startZoom() {
        if (getScaleType() != ScaleType.MATRIX) {
            baseScaleType = getScaleType();
            zoom.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
    }

    private void applyZoom() {
        if (scale <= 1f && baseScaleType != null) {
            super.setScaleType(baseScaleType);
            baseScaleType = null;
        } else {
            setImageMatrix(zoom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyZoom();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }
}
