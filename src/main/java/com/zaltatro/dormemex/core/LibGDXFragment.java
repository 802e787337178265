/*
 * Hosts the libGDX effect engine inside an Android fragment. The view is inflated as an empty
 * FrameLayout. Once it exists, a LibGDXEffectView is started in a transparent GL surface placed
 * above other views and added to that frame. Callers control it through show, hide, remove,
 * setGdxVisible and setAnimCanPlay, and back key presses are routed from the effect view to a
 * KeyEventLisener. On detach the fragment unhooks its own backends from the global Gdx fields and
 * clears the managed GL resources libGDX holds for this application.
 */
package com.zaltatro.dormemex.core;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.TextureArray;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.R;

public class LibGDXFragment extends AndroidFragmentApplication {

    private View mRootView = null;
    private LibGDXEffectView libGDXStageEffectView;
    private FrameLayout libgdxContainer;
    /**
     * Optional; back presses are dropped while it is null. It is read inside the effect view's
     * callback, so it may be set before or after the view is created.
     */
    private KeyEventLisener mKeyEventLisener;

    public LibGDXFragment() {
    }

    public void setKeyEventLisener(KeyEventLisener keyEventLisener) {
        this.mKeyEventLisener = keyEventLisener;
    }

    /**
     * 返回键监听事件
     */
    public interface KeyEventLisener {
        void onKeyBackDown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so the fragment system attaches the returned frame; it stays
        // empty until onViewCreated fills it.
        libgdxContainer = (FrameLayout) inflater.inflate(R.layout.fx_fragment_libgdx_anim, null);
        return libgdxContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after onCreateView because it adds the GL view into libgdxContainer.
        initStageEffectView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        Configuration configuration = getResources().getConfiguration();
        if (configuration == null) {
            return;
        }

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏不显示引擎内容
            setGdxVisible(false);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏显示引擎内容
            setGdxVisible(true);
        }
    }

    private View CreateGLAlpha(ApplicationListener stageEffectView) {
        // Eight bits for every channel, alpha included, so the surface can carry transparency.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.a = 8;
        cfg.b = 8;
        cfg.g = 8;
        cfg.r = 8;
        View view = initializeForView(stageEffectView, cfg);

        // Only a SurfaceView result is made translucent and raised to the top of the Z order;
        // other view kinds are returned as they are.
        if (view instanceof SurfaceView) {
            GLSurfaceView glView = (GLSurfaceView) graphics.getView();
            // 透明背景，叠加在其他视图之上
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            glView.setZOrderMediaOverlay(true);
            glView.setZOrderOnTop(true);
        }

        return view;
    }


    private void initStageEffectView() {
        libGDXStageEffectView = new LibGDXEffectView() {
            @Override
            public void keyBackDown() {
                if (mKeyEventLisener != null) {
                    mKeyEventLisener.onKeyBackDown();
                }
            }

        };
        mRootView = CreateGLAlpha(libGDXStageEffectView);
        // Empties the frame first so a repeated call does not stack two GL views.
        libgdxContainer.removeAllViews();
        libgdxContainer.addView(mRootView);

        if (Gdx.input != null) {
            // Lets the engine receive the back key instead of the system handling it; this is only
            // possible once initializeForView has set Gdx.input.
            Gdx.input.setCatchBackKey(true);
        }
    }

    /*
       更安全的显示和隐藏方式
     */
    public void show() {
        // Does nothing when not attached or when the activity is gone or finishing;
        // commitAllowingStateLoss avoids an exception if the state was already saved.
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
    }

    public void hide() {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    /*
      是否可以播动画了
    */
    public void setAnimCanPlay(boolean canPlay) {
        // Also empties the stage and drops the current request, on the GL thread before its next
        // frame, as render reads both there. Requests still queued in GiftManager are kept.
        DormeMexManager.INSTANCE.canPlay = canPlay;
        // The lock guards runnables, which the render thread also reads and empties.
        synchronized (runnables) {
            runnables.add(new Runnable() {
                @Override
                public void run() {
                    if (libGDXStageEffectView != null) {
                        if (libGDXStageEffectView.gifStage != null) {
                            libGDXStageEffectView.gifStage.clear();
                        }
                    }
                    GiftManager.getInstance().curReqGif = null;
                }
            });
        }
    }
    /*
       更安全的移除方式,在必要的情况下可以调用此方法
     */

    public void remove() {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Also skips when a removal is already under way, so repeated calls commit only one
        // transaction.
        if (isRemoving()) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public void setIsPlayingFaceRecognitionAnim(boolean isPlayingFaceRecognitionAnim) {
        GiftManager.getInstance().setIsPlayingFaceRecognitionAnim(isPlayingFaceRecognitionAnim);
    }

    /**
     * 清除被管理的缓存
     */
    public void clearManagedCaches() {
        // Each clearAll call drops the entries libGDX keeps for this application object, so its
        // static maps stop referring to a detached fragment.
        Mesh.clearAllMeshes(this);
        Texture.clearAllTextures(this);
        Cubemap.clearAllCubemaps(this);
        TextureArray.clearAllTextureArrays(this);
        ShaderProgram.clearAllShaderPrograms(this);
        FrameBuffer.clearAllFrameBuffers(this);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        try {

            // Each global is cleared only if it still points to this fragment's backend, so a
            // newer engine instance that already replaced it keeps working.
            if (Gdx.input == getInput()) Gdx.input = null;
            if (Gdx.audio == getAudio()) Gdx.audio = null;
            if (Gdx.files == getFiles()) Gdx.files = null;
            if (Gdx.graphics == getGraphics()) Gdx.graphics = null;
            if (Gdx.net == getNet()) Gdx.net = null;
            if (Gdx.app == this) Gdx.app = null;


        } finally {
            // In finally so caches are dropped and backend fields released even if resetting a
            // global throws.
            clearManagedCaches();

            input = null;
            audio = null;
            files = null;
            graphics = null;
            net = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置引擎的可见性
     */
    public void setGdxVisible(boolean visible) {
        // Ignored before onViewCreated has built the effect view.
        if (libGDXStageEffectView != null) {
            libGDXStageEffectView.setVisible(visible);
        }
    }
}
