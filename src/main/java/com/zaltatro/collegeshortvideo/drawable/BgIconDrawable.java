/*
 * Draws a background drawable over the full bounds with an icon scaled and centered on top. The
 * icon's position is computed in setBounds and cached, and draw only reuses it. The setters return
 * this so the two factories can chain them, loading drawables through the application context.
 * Position is computed only when the icon is a BitmapDrawable.
 */
package com.zaltatro.collegeshortvideo.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zaltatro.collegeshortvideo.FxApplication;

/**
 * 在背景色（颜色或图片）上叠加图标。
 * 图标将依据自己的宽高适配背景（在中间）。
 * 
 */
public class BgIconDrawable extends Drawable
{
    private Drawable    background      = null;
    
    private Drawable    icon            = null;
    private float       iconX           = 0;
    private float       iconY           = 0;
    /**
     * Scale factor applied to the icon's own size: 0.5 draws a 40 px icon at 20 px.
     */
    private float       iconScale       = 0;

    private float       bottomOffset    = 0;

    /**
     * 工厂函数，创建按颜色及资源创建的Drawable
     * 
     * @param bgColor 背景色
     * @param iconRes 图标资源
     * @param iconScale 缩放比例
     * @return
     */
    public static BgIconDrawable createWithColor(String bgColor, int iconRes, float iconScale)
    {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return new BgIconDrawable()
            .setBackground(new ColorDrawable(Color.parseColor(bgColor)))
            .setIcon(FxApplication.appContext.getResources().getDrawable(iconRes), iconScale);
    }

    /**
     * 工厂函数，按两个资源创建的Drawable
     * 
     * @param bgRes 背景资源
     * @param iconRes 图标资源
     * @param iconScale 缩放比例
     * @return
     */
    public static BgIconDrawable createWithResources(int bgRes, int iconRes, float iconScale)
    {
        return new BgIconDrawable()
            .setBackground(FxApplication.appContext.getResources().getDrawable(bgRes))
            .setIcon(FxApplication.appContext.getResources().getDrawable(iconRes), iconScale);
    }

    public BgIconDrawable()
    {

    }

    public BgIconDrawable setBackground(Drawable background)
    {
        this.background = background;
        return this;
    }
    
    public BgIconDrawable setIcon(Drawable bitmap, float scale)
    {
        // Does not recompute the position, so set the icon before bounds are assigned or set the
        // bounds again afterwards.
        this.icon = bitmap;
        this.iconScale = scale;
        return this;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // 背景
        if (background != null)
        {
            background.draw(canvas);
        }
        
        // 图标
        if (icon != null)
        {
            // The canvas is translated before scaling, so the scale is applied around the icon's
            // top-left corner at (iconX, iconY). The icon's own bounds start at the origin.
            canvas.save();
                canvas.translate(iconX, iconY);
                canvas.scale(iconScale, iconScale);
                icon.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        if (background != null)
        {
            background.setAlpha(alpha);
        }
        
        if (icon != null)
        {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        if (background != null)
        {
            background.setColorFilter(cf);
        }
        
        if (icon != null)
        {
            icon.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity()
    {
        // Reports translucent regardless of what the background or icon contain.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        super.setBounds(left, top, right, bottom);
        
        if (background != null)
        {
            // The background gets the full bounds, and the icon offsets below are measured from
            // left/top.
            background.setBounds(left, top, right, bottom);
        }

        // Only a BitmapDrawable icon is sized and placed. Any other icon keeps the bounds it
        // already had and the last computed offsets.
        if (icon instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getMinimumWidth(), bitmapDrawable.getMinimumHeight());

            // For bounds 0,0,100,80 and a 40x40 icon at scale 0.5, the scaled size is 20, so iconX
            // = (100-20)/2 = 40 and iconY = (80-20)/2 = 30. A scaled icon wider than the bounds is
            // clamped to start at the left edge instead of going negative.
            iconX = (right - left - bitmapDrawable.getMinimumWidth() * iconScale) / 2;
            iconX = Math.max(0, iconX) + left;
            
            iconY = (bottom - top - bitmapDrawable.getMinimumHeight() * iconScale) / 2;
            iconY = Math.max(0, iconY) + top;
            // Subtracting moves the icon up by bottomOffset pixels.
            iconY -= bottomOffset;
        }
    }
}
