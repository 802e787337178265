/*
 * Plays a gift's frame animations through a NoteDelegate and a GuitaDelegate on the SpriteBatch
 * from BaseFrameAnimActor, with an optional background image underneath. setConfig loads its own
 * background texture and passes the config through the note delegate and then the GuitaDelegate,
 * returning null if either fails or anything throws. Each draw checks whether both delegates are
 * idle: if the current request still has gifts it starts one more dynamic round, otherwise it ends
 * the request and hides the background. It then clears the screen, draws the background, refreshes
 * both render queues and renders them. clear disposes the background texture and both delegates'
 * resources.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.GenericConfig;
import com.zaltatro.dormemex.core.config.GenericDynamicConfig;
import com.zaltatro.dormemex.core.delegate.GuitaDelegate;
import com.zaltatro.dormemex.core.delegate.NoteDelegate;

import java.io.File;

public class GenericAnimActor extends BaseFrameAnimActor {

    public Image genericBgImg;
    public boolean isShowBgImg = true;

    public NoteDelegate noteDelegate = new NoteDelegate();
    public GuitaDelegate guitaDelegate = new GuitaDelegate();

    public GenericAnimActor(Stage stage) {
        super(stage);
    }

    public GenericConfig setConfig(GenericConfig config, String animDirPath) {
        try {
            // Clearing first disposes any texture and delegate resources from an earlier config.
            clear();
            genericBgImg = new Image(new Texture(Gdx.files.absolute(animDirPath + File.separator +
                    GifConfig.INSTANCE.changeResName(config.background.imageName2))));

            // The GuitaDelegate is not set up when the note delegate fails, and the null return
            // tells the caller to drop the gift.
            config = noteDelegate.setConfig(config, animDirPath);
            if (config == null) {
                return null;
            }
            config = guitaDelegate.setConfig(config, animDirPath);
            return config;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {

            // A new round is chosen only when both delegates have nothing queued or rendering, so
            // rounds never overlap.
            if (noteDelegate.reqConfigList.size() == 0 && noteDelegate.renderConfigList.size() == 0
                    && guitaDelegate.reqConfigList.size() == 0 && guitaDelegate.renderConfigList.size() == 0
            ) {
                if (GiftManager.getInstance().curReqGif != null && GiftManager.getInstance().curReqGif.giftCount > 0) {
                    // Each round uses up one gift, so a request for three gifts plays three
                    // dynamic rounds one after another.
                    GiftManager.getInstance().modifyDisplayGiftCount(-1);
                    guitaDelegate.renderConfigList.add(BaseAnimConfig.initConfig(new GenericDynamicConfig()));
                } else {
                    GiftManager.getInstance().curReqGif = null;
                    isShowBgImg = false;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Gdx.gl.glClearColor(0, 0, 0, 0);
        // clear the color and depth buffers
        Gdx.gl.glClear(16640);

        if (isShowBgImg) {
            genericBgImg.draw(batch, parentAlpha);
            // Flushing sends the background to the GPU before the delegates draw on their own
            // batch, which keeps it underneath them.
            batch.flush();
        }


        refreshRenderQueue();
        mBatch.begin();
        renderAnim(mBatch);
        mBatch.end();
    }

    @Override
    public void refreshRenderQueue() {
        if (noteDelegate != null) {
            noteDelegate.refreshRenderQueue();
        }
        if (guitaDelegate != null) {
            guitaDelegate.refreshRenderQueue();
        }
    }

    @Override
    public void renderAnim(com.badlogic.gdx.graphics.g2d.SpriteBatch mBatch) {
        if (noteDelegate != null) {
            noteDelegate.render(mBatch);
        }
        if (guitaDelegate != null) {
            guitaDelegate.render(mBatch);
        }
    }

    @Override
    public void clear() {
        super.clear();

        if (genericBgImg != null) {
            genericBgImg.remove();
            // An Image built from a Texture holds it in a TextureRegionDrawable, so the texture
            // created in setConfig is reached and disposed this way.
            if (genericBgImg.getDrawable() instanceof TextureRegionDrawable) {
                ((TextureRegionDrawable) genericBgImg.getDrawable()).getRegion().getTexture().dispose();
            }
            genericBgImg = null;
        }
        if (noteDelegate != null) {
            noteDelegate.releaseRes();
        }
        if (guitaDelegate != null) {
            guitaDelegate.releaseRes();
        }
    }
}
