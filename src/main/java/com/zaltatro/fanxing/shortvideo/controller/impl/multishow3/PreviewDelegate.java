/*
 * Sets up a GLSurfaceView preview whose player hooks do nothing and whose createPlayer returns
 * null, so it only manages sizing. attachView applies the fixed-size setting to the ratio layout,
 * and to the GL view when that is a RatioGLSurfaceView. A ResumeFlag event sets both from the
 * resumed flag combined with the ratio choice made at construction.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow3;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBasePlayerViewDelegate;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.collegeshortvideo.widget.RatioFrameLayout;
import com.zaltatro.collegeshortvideo.widget.RatioGLSurfaceView;
import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.fanxing.shortvideo.controller.impl.model.ResumeFlag;

public class PreviewDelegate extends SVBasePlayerViewDelegate {
    private RatioFrameLayout ratioLayout;
    private GLSurfaceView glView;

    private boolean enableRatio;

    public PreviewDelegate(Activity activity, boolean enableRatio) {
        super(activity);
        this.enableRatio = enableRatio;
    }

    public void bindData(SVMultiShowVideoEntity data) {
    }

    @Override
    public void resetPrepared() {
    }

    @Override
    public void onPrepared2(int what, int extra) {
    }

    @Override
    public void onPlayCompleted() {
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onPlayError(int what, int extra) {
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);

        ratioLayout = view.findViewById(R.id.azx);
        glView = view.findViewById(R.id.b01);

        // setFixSize takes the constructor's choice; the GL view gets it only when it is a
        // RatioGLSurfaceView.
        ratioLayout.setFixSize(enableRatio);
        if (glView instanceof RatioGLSurfaceView) {
            ((RatioGLSurfaceView) glView).setFixSize(enableRatio);
        }
    }

    public void onEventMainThread(ResumeFlag event) {
        if (event != null && ratioLayout != null) {
            // Fixed size holds only when the event reports resumed and ratio mode is enabled, so a
            // paused flag turns it off for both views.
            ratioLayout.setFixSize(event.resumed & enableRatio);
            if (glView instanceof RatioGLSurfaceView) {
                ((RatioGLSurfaceView) glView).setFixSize(event.resumed & enableRatio);
            }
        }
    }

    @Override
    public PlayerWrapper createPlayer() {
        // No player is made for this preview, so callers of createPlayer get null.
        return null;
    }
}
