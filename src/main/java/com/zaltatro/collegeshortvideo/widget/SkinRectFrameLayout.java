/*
 * A FrameLayout that clips its children to a rounded rectangle. The corner radius comes from XML
 * attributes or from setRadius, and clipping can be turned off with the need_radius attribute. The
 * clip path is cached and rebuilt after the measured size or the radius changes. On API 11 to 18
 * and on a few named device models, the view draws in software so that clipPath works.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.shortvideo.ShortVideoResources;

public class SkinRectFrameLayout extends FrameLayout {

    /**
     * In pixels, as read by TypedArray.getDimension.
     */
    private float cornerRadius = 0;


    /**
     * A single Path object is reused and refilled in place whenever the cache is cleared.
     */
    private Path roundRectPath = new Path();
    // 是否添加圆角
    private boolean needRadius = true;

    public SkinRectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public SkinRectFrameLayout(Context context) {
        this(context, null);
    }

    public SkinRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the SkinRectLinearLayout attributes. The radius defaults to 0 and rounding defaults to
     * on; without attributes the radius is 0 and rounding stays on.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // 读取配置属性值
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ShortVideoResources.Styleable.SkinRectLinearLayout);
            if (null != typedArray) {
                cornerRadius = typedArray.getDimension(
                        ShortVideoResources.Styleable.SkinRectLinearLayout_cornerRadius, 0);
                needRadius = typedArray.getBoolean(ShortVideoResources.Styleable.SkinRectLinearLayout_need_radius, true);
                // The TypedArray is recycled here, after both values have been read.
                typedArray.recycle();
            } else {
                cornerRadius = 0;
            }

        } else {
            cornerRadius = 0;
        }


        String systemModel = Build.MODEL;

        // Matches API levels 11 through 18 only.
        if (Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 11) {

            // 修复硬件加速对clipPath的支持
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else if (systemModel.contains("MX5") || systemModel.contains("MX4") || systemModel.contains("Redmi Note 3")) { // mx5  mx4   Redmi Note 3

            // 修复部分机型硬件加速对clipPath的支持
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Clears the cache so that the next draw rebuilds the path; nothing here asks for a redraw.
     */
    public void setRadius(float mRadius) {
        cornerRadius = mRadius;
        pathCached = false;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {

        // 需要圆角
        if(needRadius) {
            // The clip is set before super.dispatchDraw so that it applies to every child. If
            // clipPath throws UnsupportedOperationException, the children are drawn without it.
            try {

                // 设置圆角路径
                canvas.clipPath(getRoundRectPath());

            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
        super.dispatchDraw(canvas);
    }


    /**
     * False until the first draw, and cleared again on a radius change or a size change.
     */
    private boolean pathCached;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Holds the sizes from the previous pass so they can be compared after super measures.
        int widthOldMeasureSpec = getMeasuredWidth();
        int heightOldMeasureSpec = getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needRadius) {
            int widthMeasureSpec1 = getMeasuredWidth();
            int heightMeasureSpec1 = getMeasuredHeight();


            // The cache is cleared only when the size changed and rounding is on.
            if ((widthMeasureSpec1 != widthOldMeasureSpec) || (heightMeasureSpec1 != heightOldMeasureSpec)) {
                //重新开始缓存圆角矩形
                pathCached = false;
            }
        }
    }

    private Path getRoundRectPath() {
        if (pathCached) {
            return roundRectPath;
        }

        roundRectPath.reset();

        // Uses the current layout size: a 300 by 200 view with a radius of 20 gets the rectangle
        // (0, 0, 300, 200) with 20 px corners.
        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        roundRectPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);


        //缓存圆角矩形
        pathCached = true;

        return roundRectPath;
    }

}
