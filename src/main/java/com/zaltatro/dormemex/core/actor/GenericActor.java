/*
 * Builds a gift animation for the current download item out of a background image and a
 * GenericAnimActor that plays frame animations. setConfig first clears this actor and the whole
 * stage, reads and checks config.txt, converts the background size from dp, and places the
 * background centred across the screen near the top. The background pops in over half a second by
 * scaling from 0.1 to 1 while fading in, and from then on draw turns it continuously. On a bad
 * config or a load error the gift's resources are dropped and GiftManager's current request is
 * cleared, with nothing added to the stage.
 */
package com.zaltatro.dormemex.core.actor;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.GenericCommonConfig;
import com.zaltatro.dormemex.core.config.GenericConfig;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

public class GenericActor extends Actor {

    public Image genericBgImg;
    public GenericAnimActor genericAnimActor;

    private int screenWidth, screenHeight;
    private GenericConfig mDefaultAnimConfig;
    private Stage mStage;

    /**
     * Set only by the end of the pop-in sequence, so the background does not turn while it is
     * still growing.
     */
    private boolean isRotate = false;


    public GenericActor(Stage stage) {
        mStage = stage;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
    }

    public void setConfig() {

        // Clearing first removes any earlier background, frame actor and stage content before a
        // new gift is built.
        clear();

        DownloadItem item = GiftDownloadManager.getInstance().getDownloadItemByCurGiftId();
        if (item != null && !TextUtils.isEmpty(item.animDirPath) && !TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
            String animDirPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
            mDefaultAnimConfig = JsonUtil.parse(FileUtils2.reader(animDirPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt")), GenericConfig.class);

            // Every part of the config the actors rely on must be present: a background image name
            // and, for both the common and the dynamic parts, a positive frame count and a frame
            // folder name.
            if (mDefaultAnimConfig != null
                    && mDefaultAnimConfig.background != null && !TextUtils.isEmpty(mDefaultAnimConfig.background.imageName2)
                    && mDefaultAnimConfig.common != null && mDefaultAnimConfig.common.frameCount > 0 && !TextUtils.isEmpty(mDefaultAnimConfig.common.frameDirName)
                    && mDefaultAnimConfig.dynamic != null && mDefaultAnimConfig.dynamic.frameCount > 0 && !TextUtils.isEmpty(mDefaultAnimConfig.dynamic.frameDirName)) {
                try {
                    mDefaultAnimConfig.background.imageWidth = DisplayUtil.DpToPx(mDefaultAnimConfig.background.imageWidth);
                    mDefaultAnimConfig.background.imageHeight = DisplayUtil.DpToPx(mDefaultAnimConfig.background.imageHeight);

                    genericBgImg = new Image(GdxTextrueCache.getInstance().get(animDirPath + File.separator +GifConfig.INSTANCE.changeResName( mDefaultAnimConfig.background.imageName2), Pixmap.Format.RGBA8888));
                    genericBgImg.setSize(mDefaultAnimConfig.background.imageWidth, mDefaultAnimConfig.background.imageHeight);
                    // Centres the background across the screen and puts its top trasnfromY below
                    // the top edge, e.g. screen 1080 and width 600 give x 240.
                    mDefaultAnimConfig.background.x = (int) (screenWidth / 2 - genericBgImg.getWidth() / 2);
                    mDefaultAnimConfig.background.y = (int) (screenHeight - genericBgImg.getHeight() - mDefaultAnimConfig.trasnfromY);
                    genericBgImg.setPosition(mDefaultAnimConfig.background.x, mDefaultAnimConfig.background.y);
                    genericBgImg.setOrigin(genericBgImg.getWidth() / 2, genericBgImg.getHeight() / 2);

                    genericAnimActor = new GenericAnimActor(mStage);
                    // The frame actor may rewrite the config through its delegates and returns
                    // null when it cannot load them.
                    mDefaultAnimConfig = genericAnimActor.setConfig(mDefaultAnimConfig, animDirPath);
                    if (mDefaultAnimConfig == null) {
                        GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                        GiftManager.getInstance().curReqGif = null;
                    } else {

                        isRotate = false;
                        Action endAction = Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                isRotate = true;
                            }
                        });

                        genericBgImg.setScale(0.1f, 0.1f);
                        // The alpha starts at zero so the fadeIn below goes from fully transparent
                        // to fully opaque.
                        genericBgImg.setColor(genericBgImg.getColor().r, genericBgImg.getColor().g, genericBgImg.getColor().b, 0f);

                        ScaleToAction scaleAction2 = Actions.scaleTo(1.0f, 1.0f, 0.5f);
                        ParallelAction springAction = Actions.parallel(Actions.fadeIn(0.5f), scaleAction2);
                        SequenceAction action = Actions.sequence(springAction, endAction);
                        genericBgImg.addAction(action);

                        // Seeding the note delegate with a common config starts its animation at
                        // once, and while that list is not empty GenericAnimActor.draw does not
                        // start a dynamic round.
                        genericAnimActor.noteDelegate.renderConfigList.add(BaseAnimConfig.initConfig(new GenericCommonConfig()));

                        // Stage actors draw in the order they are added, so the background sits
                        // behind the frame animation and this actor's draw, which turns it, runs
                        // last.
                        mStage.addActor(genericBgImg);
                        mStage.addActor(genericAnimActor);
                        mStage.addActor(GenericActor.this);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                    GiftManager.getInstance().curReqGif = null;
                }
            } else {
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif = null;
            }
        } else {
            GiftManager.getInstance().curReqGif = null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (isRotate && genericBgImg != null) {
            if (mDefaultAnimConfig == null || mDefaultAnimConfig.background == null) {
                return;
            }
            // Turns the background one full turn every transformDuration seconds, e.g. 4 seconds
            // and a 0.016 second frame give 1.44 degrees.
            genericBgImg.rotateBy(360f / mDefaultAnimConfig.background.transformDuration * Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public boolean remove() {
        // Both child actors are taken off the stage and dropped, so a later draw does no more
        // turning.
        if (genericBgImg != null) {
            genericBgImg.remove();
            genericBgImg = null;
        }

        if (genericAnimActor != null) {
            genericAnimActor.remove();
            genericAnimActor = null;
        }

        return super.remove();
    }

    @Override
    public void clear() {
        super.clear();
        // remove also takes the background and frame actor off the stage, and the stage clear then
        // drops everything else on it.
        remove();
        if (mStage != null) {
            mStage.clear();
        }
    }
}
