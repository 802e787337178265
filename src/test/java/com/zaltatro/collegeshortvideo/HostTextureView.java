package com.zaltatro.collegeshortvideo;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.zaltatro.fanxing.splash.ui.SplashActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A TextureView's surface, which a phone's hardware renderer makes when it first draws the view and
 * this host (drawing in software) never does: once the view is attached and laid out, it gets its
 * SurfaceTexture and tells its listener, as on a phone (the video engine's views, the publish
 * page's preview on HostMediaExtractor and HostMediaCodec, the text page's MediaPlayer);
 * detaching releases it through the view's own code. The splash's stays as the host has it: its
 * bundled video is a placeholder that no player plays.
 */
@Implements(TextureView.class)
public class HostTextureView extends ShadowView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        view.post(() -> {
            if (!(view.getContext() instanceof SplashActivity) && view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
                SurfaceTexture texture = new SurfaceTexture(false);
                ReflectionHelpers.setField(TextureView.class, view, "mSurface", texture);
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
