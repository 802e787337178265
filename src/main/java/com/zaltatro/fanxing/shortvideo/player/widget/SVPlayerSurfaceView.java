/*
 * A GLSurfaceView for OpenGL ES 2.0 that sizes itself to 9:16 so it covers the whole screen, and
 * centers itself with margins.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 定位player屏幕的 surface view
 *
 */

public class SVPlayerSurfaceView extends GLSurfaceView {

    private int viewWidth;// 屏幕宽度
    private int viewHeight;// 屏幕高度


    public SVPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEglContext();
        // Screen size is read once here; onMeasure ignores the measure specs and uses only these
        // values.
        viewWidth = AndroidUtils.getScreenWidth(context);
        viewHeight = AndroidUtils.getScreenHeight(context);
    }

    private void setupEglContext() {
        // OpenGL ES 2.0
        setEGLContextClientVersion(2);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent must supply MarginLayoutParams or this cast fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int surfaceWidth,surfaceHeight;
        // 按16:9铺满屏幕，居中显示
        if((viewWidth*1.0f / viewHeight ) >0.5625f){ // 0.5625f is 9/16
            surfaceWidth = viewWidth;
            surfaceHeight = (int) (surfaceWidth * 16f / 9f);
        }else {
            surfaceHeight = viewHeight;
            surfaceWidth = (int) (surfaceHeight * 9f / 16f);
        }
        setMeasuredDimension(surfaceWidth,surfaceHeight);

        lp.leftMargin = (viewWidth - surfaceWidth) / 2;
        lp.topMargin = (viewHeight - surfaceHeight) / 2;
        setLayoutParams(lp);
    }
}
