/*
 * Lays out ViewPager pages as a stack of cards. The centred page is full size and opaque, while
 * neighbours up to two page widths away shrink, fade and are pulled back toward the centre. Pages
 * farther away are hidden. Each call writes scale, translation and alpha into instance fields that
 * are shared between calls, then applies them to the view.
 */
package com.zaltatro.collegeshortvideo.module.wish.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 卡片式的页面变化监听.
 */
public class CardTransformer implements ViewPager.PageTransformer {

    private float scale;
    private float alphaOffset;
    private static float maxAlphaOffset = 0.75f;
    private float minScale = 0.9f;
    private float maxScale = 1.0f;
    private float translationRatio = 0.165f;
    private float translationX;

    @Override
    public void transformPage(View view, float position) {
        view.setTag(position);
        // Beyond two page widths only the alpha is set, so the scale and translation from an
        // earlier call stay on the view.
        if (position < -2.0F || position > 2.0F) {
            view.setAlpha(0.0F);
            return;
        }
        final int width = view.getWidth();

        view.setAlpha(1);
        alphaOffset = maxAlphaOffset * Math.abs(position);
        // The page at 1 gets scale 0.9, is moved back by 0.165 of the width and has alpha 0.25.
        // The page at 2 gets scale 0.8, is moved back by 0.43 of the width and has alpha 0.25.
        if (position <= 2.0f && position >= 1.0f) {                      //2(1) -> 1
            scale = minScale - (position - 1) * (maxScale - minScale);
            translationX = -position * translationRatio * width -
                    (minScale - scale) * width;
            alphaOffset = maxAlphaOffset;
        } else if (position < 0 && position >= -1) {                     //1(0) -> -1(0)
            // The page at -0.5 gets scale 0.95, is moved right by 0.0825 of the width and has
            // alpha 0.625.
            scale = minScale + (position + 1) * (maxScale - minScale);
            translationX = Math.abs(position) * translationRatio * width;
        } else if (position < -1 && position >= -2) {                    //-1(0) -> -2(-1)
            scale = minScale - Math.abs(position + 1) * (maxScale - minScale);
            translationX = Math.abs(position) * translationRatio * width +
                    (minScale - scale) * width;
            alphaOffset = maxAlphaOffset;
        } else if (position >= 0) {                                     //0 -> 1(2)
            // The page at 0 stays at scale 1 with no shift and full alpha. The page at 0.5 mirrors
            // -0.5, with the shift pointing left.
            scale = minScale + (1 - position) * (maxScale - minScale);
            translationX = -position * translationRatio * width;
        }
        view.setAlpha(1 - alphaOffset);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(translationX);
    }
}
