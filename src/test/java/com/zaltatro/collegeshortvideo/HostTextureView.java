package com.zaltatro.collegeshortvideo;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.zaltatro.collegeshortvideo.module.videotext.VideoTextEditActivity;
import com.zaltatro.common.player.liveplayer.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The surface of the video engine's views (VideoView) and of the text page's preview
 * (VideoTextEditActivity, whose MediaPlayer plays on HostMediaPlayer), which a phone's hardware
 * renderer makes when it first draws the view and this host (drawing in software) never does: once
 * the view is attached and laid out, it gets its SurfaceTexture and tells its listener, as on a
 * phone; detaching releases it through the view's own code. Other TextureViews stay as the host has
 * them (the splash's bundled video is a placeholder that no player plays).
 */
@Implements(TextureView.class)
public class HostTextureView extends ShadowView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        view.post(() -> {
            if ((view instanceof VideoView || view.getContext() instanceof VideoTextEditActivity) && view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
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
