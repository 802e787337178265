/*
 * Draws a row of overlapping circular avatars, all with the same size and border. Each child
 * starts with a default image decoded from a resource, and callers can swap it later through
 * getChild. Child i is shifted right by the sum of paddings up to i. Children are drawn from the
 * last to the first, so the first avatar ends up on top. draw and both size methods read
 * children[0], so childCount must be at least 1.
 */
package com.zaltatro.collegeshortvideo.drawable;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.zaltatro.collegeshortvideo.FxApplication;

/**
 * 头像叠加的Drawable。
 * 
 */
public class StackedAvatarDrawable extends Drawable
{
    private CircleBitmapDrawable[] children = null;
    private int[]                  paddings = null;
    
    /**
     * 构造函数
     * 
     * @param childCount 有多少头像被叠加
     * @param childSize 每个头像（子类）的尺寸
     * @param childStrokeSize 描边宽度
     * @param childStrokeColor 描边颜色
     * @param defaultResId 空头像的资源id
     */
    public StackedAvatarDrawable(int childCount, int childSize, int childStrokeSize, int childStrokeColor,
            int padding, int defaultResId)
    {
        children = new CircleBitmapDrawable[childCount];
        paddings = new int[childCount];
        
        for (int i=0; i<childCount; i++)
        {
            children[i] = new CircleBitmapDrawable();
            // Bounds are set before setBitmap, because setBitmap scales the image to the bounds.
            children[i].setBounds(0, 0, childSize, childSize);
            children[i].setBorderColor(childStrokeColor);
            children[i].setBorderWidth(childStrokeSize);
            children[i].setBitmap(BitmapFactory.decodeResource(FxApplication.appContext.getResources(), defaultResId));
            
            // The first child has no shift, so the total width is childSize +
            // padding*(childCount-1).
            if (i == 0)
            {
                paddings[i] = 0;
            }
            else
            {
                paddings[i] = padding;
            }
        }
    }
    
    /**
     * The index is not range-checked, so an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public CircleBitmapDrawable getChild(int index)
    {
        if (children == null)
        {
            return null;
        }
        
        return children[index];
    }
    
    public int getChildCount()
    {
        if (children == null)
        {
            return 0;
        }
        
        return children.length;
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        // With 3 children of size 40 and padding 24, the width is 88 and xOffset starts at 48. The
        // children are drawn at 48, 24 and 0, and child 0 is drawn last.
        int xOffset = this.getIntrinsicWidth() - children[children.length - 1].getIntrinsicWidth();
        
        // 底下的图像先绘制
        for (int i=children.length-1; i>=0 ; i--)
        {
            canvas.save();
                canvas.translate(xOffset, 0);
                children[i].draw(canvas);
            canvas.restore();
            
            // Each step moves left by the padding of the child just drawn. The overlap between
            // neighbours is childSize - padding.
            xOffset -= paddings[i];
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        for (Drawable child : children)
        {
            child.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }
    
    public int getIntrinsicWidth() 
    {
        // Adds up every padding; the first is 0.
        int width = children[0].getIntrinsicWidth();
        
        for (int padding : paddings)
        {
            width += padding;
        }
        
        return width;
    }
    
    public int getIntrinsicHeight()
    {
        // Every child shares the same size, so the first child's height stands for all of them.
        return children[0].getIntrinsicHeight();
    }
}
