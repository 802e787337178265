/*
 * A transparent GLSurfaceView that, with OpenGL ES 2.0, installs a GLGiftRenderer in dirty-only
 * render mode and otherwise stays hidden. When the renderer reports its scene empty, the listener
 * decrements a play count only if at least 5 s passed since lastTime. Once the count reaches zero,
 * it announces the end of nextEntity through AnimPlayStatusObservable, unless that entity was
 * already announced.
 */
package com.zaltatro.fanxing.core.glgift;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.dormemex.AnimPlayStatusObservable;
import com.zaltatro.dormemex.entity.AnimPlayStatusEntity;

public class GLGiftView extends GLSurfaceView {
    private Context context;
    private GLGiftRenderer renderer;
    private GLGiftRenderer.OnCompleteListener renderListener;

    private int count;
    private long lastTime;
    private AnimPlayStatusEntity currentEntity;
    private AnimPlayStatusEntity nextEntity;

    public GLGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        try {
            init(context);
        } catch (Exception ignore) {
        }
    }

    private void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means ES 2.0.
        final boolean supportEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        setVisibility(supportEs2 ? View.VISIBLE : View.GONE);
        if (supportEs2) {
            setEGLContextClientVersion(2);
            // Drawing on top with an 8-bit alpha channel and a translucent format lets cleared
            // areas show the views below.
            setZOrderOnTop(true);
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);

            renderer = new GLGiftRenderer(context);
            setRenderer(renderer);
            // Frames are then drawn only when requested or when the mode changes.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            renderListener = new GLGiftRenderer.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // Example: lastTime 10000 ms and now 16000 ms gives 6000 ms, so a count of 1
                    // drops to 0 and the end is sent; within 5 s the count is left as is.
                    if (SystemClock.elapsedRealtime() - lastTime >= 5000L) {
                        count--;
                    }

                    if (count < 0) {
                        count = 0;
                    }

                    if (count == 0) {
                        if (currentEntity == null) {
                            AnimPlayStatusObservable.getInstance().sendAnimEndInfo(nextEntity);
                        } else if (currentEntity != nextEntity) {
                            AnimPlayStatusObservable.getInstance().sendAnimEndInfo(nextEntity);
                        }

                        currentEntity = nextEntity;
                        if (getRenderMode() != RENDERMODE_WHEN_DIRTY) {
                            setRenderMode(RENDERMODE_WHEN_DIRTY);
                        }
                    }
                }
            };

            renderer.setOnCompleteListener(renderListener);
        }
    }
}
