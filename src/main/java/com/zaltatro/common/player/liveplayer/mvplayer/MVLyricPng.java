package com.zaltatro.common.player.liveplayer.mvplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders a lyric row into a PNG file for the native MV renderer: white text with a dark shadow,
 * centred on a transparent picture of the given size, shrunk to fit the width. The row type is
 * passed on by the renderer; every type is drawn the same way.
 */
public class MVLyricPng {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MVLyricPng() {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2f, 1f, 1f, Color.argb(160, 0, 0, 0));
    }

    public synchronized boolean GetLyricPng(int width, int height, String text, String filePath, int type) {
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(filePath)) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!TextUtils.isEmpty(text)) {
            float textSize = height * 0.7f;
            paint.setTextSize(textSize);
            float textWidth = paint.measureText(text);
            if (textWidth > width * 0.95f) {
                paint.setTextSize(textSize * width * 0.95f / textWidth);
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, width / 2f, baseline, paint);
        }
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
