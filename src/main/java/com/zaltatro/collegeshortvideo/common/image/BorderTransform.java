package com.zaltatro.collegeshortvideo.common.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import com.zaltatro.collegeshortvideo.FxApplication;

/**
 * Builds the plain drawables used as placeholders and backgrounds: filled circles, filled rounded
 * rectangles, pressed/normal state lists, and drawables or colours read from resources.
 */
public final class BorderTransform {

    private BorderTransform() {
    }

    /**
     * A circle filled with the given colour; it takes the size of the view it is drawn in.
     */
    public static Drawable createDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A copy of the drawable resource that can be changed without touching the shared one.
     */
    public static Drawable createDrawable(Context context, int resId) {
        Drawable drawable = getDrawable(context, resId);
        return drawable == null ? null : drawable.mutate();
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The colour value of a colour resource, read through the application context.
     */
    public static int getColor(int colorResId) {
        return ContextCompat.getColor(FxApplication.appContext, colorResId);
    }

    public static int resolveColor(int colorResId) {
        return getColor(colorResId);
    }

    /**
     * A rectangle filled with the given colour, its corners rounded by radius pixels.
     */
    public static Drawable createRoundRectDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createRoundDrawable(int color, int radius) {
        return createRoundRectDrawable(color, radius);
    }

    public static Drawable createBorderDrawable(int color, int radius) {
        return createRoundRectDrawable(color, radius);
    }

    public static Drawable createBorderTransform(int color, int radius) {
        return createRoundRectDrawable(color, radius);
    }

    /**
     * Shows pressed while the view is pressed or selected, normal otherwise.
     */
    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
