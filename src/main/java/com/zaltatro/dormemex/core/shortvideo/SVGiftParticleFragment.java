package com.zaltatro.dormemex.core.shortvideo;

import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zaltatro.dormemex.R;

/**
 * The like animation of the short video player: where the user taps to like, a burst of hearts
 * rises, grows and fades. Consecutive likes make the burst larger, up to a limit; resetLikeCount
 * starts over. Drawn with libGDX on a transparent surface over the video.
 */
public class SVGiftParticleFragment extends AndroidFragmentApplication {

    private static final int MAX_HEARTS = 8;
    private static final float HEART_SIZE_DP = 36f;
    private static final float RISE_DP = 120f;
    private static final float DURATION = 0.9f;

    private FrameLayout container;
    private KeyEventLisenter keyEventLisenter;
    private LikeParticleView particleView;
    private int likeCount;
    private volatile boolean destroyed;

    /**
     * Told when the back key is pressed while the animation surface has the focus.
     */
    public interface KeyEventLisenter {
        void onKeyBackDown();
    }

    public void setKeyEventLisenter(KeyEventLisenter keyEventLisenter) {
        this.keyEventLisenter = keyEventLisenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = (FrameLayout) inflater.inflate(R.layout.fx_fragment_libgdx_anim, null);
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;
        particleView = new LikeParticleView();
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.a = 8;
        cfg.b = 8;
        cfg.g = 8;
        cfg.r = 8;
        View glView = initializeForView(particleView, cfg);
        // The hearts come where the player says (playLikeAnim): libGDX's input, which takes every
        // touch on its view, lets them through to the page under the surface.
        glView.setOnTouchListener(null);
        if (glView instanceof SurfaceView) {
            GLSurfaceView surfaceView = (GLSurfaceView) graphics.getView();
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.setZOrderMediaOverlay(true);
        }
        container.removeAllViews();
        container.addView(glView);
        if (Gdx.input != null) {
            Gdx.input.setCatchBackKey(true);
        }
    }

    /**
     * A like at the point (in the fragment's view, pixels from its top left).
     */
    public void playLikeAnim(final PointF point) {
        if (point == null || destroyed || Gdx.app == null || particleView == null) {
            return;
        }
        likeCount++;
        final int hearts = Math.min(MAX_HEARTS, 2 + likeCount);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    particleView.burst(point.x, point.y, hearts);
                }
            }
        });
    }

    public void resetLikeCount() {
        likeCount = 0;
    }

    /**
     * Stops the animation before the fragment goes: no new hearts, the ones shown are cleared.
     */
    public void preDestory() {
        destroyed = true;
        if (Gdx.app != null && particleView != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    particleView.clear();
                }
            });
        }
    }

    /**
     * Removes the fragment, unless it is not added, its activity is finishing, or it is already
     * being removed.
     */
    public void remove() {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isRemoving()) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The libGDX side: a stage of heart images over a cleared, transparent screen.
     */
    private class LikeParticleView implements ApplicationListener {

        private Stage stage;
        private Texture heart;

        @Override
        public void create() {
            stage = new Stage() {
                @Override
                public boolean keyDown(int keyCode) {
                    if (keyCode == Input.Keys.BACK && keyEventLisenter != null) {
                        keyEventLisenter.onKeyBackDown();
                        return true;
                    }
                    return super.keyDown(keyCode);
                }
            };
            heart = createHeartTexture(64);
            Gdx.input.setInputProcessor(stage);
        }

        /**
         * Hearts from the point (view pixels, y down), each off in its own direction.
         */
        void burst(float viewX, float viewY, int hearts) {
            if (stage == null || heart == null) {
                return;
            }
            float size = dp(HEART_SIZE_DP);
            float x = viewX - size / 2;
            float y = Gdx.graphics.getHeight() - viewY - size / 2;
            for (int i = 0; i < hearts; i++) {
                final Image image = new Image(heart);
                image.setSize(size, size);
                image.setOrigin(size / 2, size / 2);
                image.setPosition(x, y);
                image.setScale(0.4f);
                image.setRotation(MathUtils.random(-25f, 25f));
                float dx = MathUtils.random(-size, size);
                float dy = dp(RISE_DP) * MathUtils.random(0.6f, 1f);
                float delay = i * 0.04f;
                image.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.parallel(
                                Actions.moveBy(dx, dy, DURATION, Interpolation.pow2Out),
                                Actions.scaleTo(1f, 1f, DURATION * 0.5f),
                                Actions.sequence(Actions.delay(DURATION * 0.5f), Actions.fadeOut(DURATION * 0.5f))),
                        Actions.removeActor()));
                stage.addActor(image);
            }
        }

        void clear() {
            if (stage != null) {
                stage.clear();
            }
        }

        @Override
        public void resize(int width, int height) {
            if (stage != null) {
                stage.getViewport().update(width, height, true);
            }
        }

        @Override
        public void render() {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(16384);
            if (stage != null) {
                stage.act();
                stage.draw();
            }
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
            if (Gdx.input != null) {
                Gdx.input.setInputProcessor(null);
            }
            if (stage != null) {
                stage.dispose();
                stage = null;
            }
            if (heart != null) {
                heart.dispose();
                heart = null;
            }
        }

        /**
         * A red heart: two circles over a triangle.
         */
        private Texture createHeartTexture(int size) {
            Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
            pixmap.setColor(1f, 0.23f, 0.36f, 1f);
            int r = size / 4;
            pixmap.fillCircle(r, r + 2, r);
            pixmap.fillCircle(size - r, r + 2, r);
            pixmap.fillTriangle(0, r + 4, size, r + 4, size / 2, size - 2);
            Texture texture = new Texture(pixmap);
            pixmap.dispose();
            return texture;
        }
    }
}
