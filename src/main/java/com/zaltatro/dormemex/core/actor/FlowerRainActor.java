/*
 * Loads a flower-rain config and its flower textures from the current gift's animation directory,
 * then scatters flower images over the stage a few at a time. setConfig must succeed before
 * anything is drawn: on success it adds this actor to the stage and calls onSuccess, otherwise it
 * calls one of three failure callbacks. Each draw call reads GiftManager's current request, turns
 * its gift count into a number of pending flowers, and releases one flower whenever the
 * accumulated frame time passes the interval. Every flower runs a grow, fall and fade sequence,
 * and the last step of each counts it as finished; when none remain the request is cleared and
 * onAnimEnd fires. remove and clear dispose the loaded textures.
 */
package com.zaltatro.dormemex.core.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.FlowerRainConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.dormemex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlowerRainActor extends BaseActor {
    /**
     * Captured once in the constructor, so a later change in surface size is not picked up.
     */
    private int screenWidth, screenHeight;
    /**
     * Sizes and offsets in this config are converted from dp to pixels in place by setConfig, so
     * every later read is already in pixels.
     */
    private FlowerRainConfig mDefaultAnimConfig;
    private List<Texture> flowerTxts = new ArrayList<Texture>();
    private List<Image> flowerImgs = new ArrayList<Image>();
    private Stage mStage;
    /**
     * The y at which every flower is spawned, fixed by setConfig.
     */
    private int flowerY = 0;
    /**
     * Seconds to wait between two flower spawns.
     */
    private float interval = 0;
    private float time = 0;
    /**
     * Flowers still waiting to be spawned; draw lowers it by one for each spawn.
     */
    private int sendCount = 0;
    /**
     * Flowers spawned or pending whose animation has not yet ended; the end action of each flower
     * lowers it, and reaching zero ends the whole animation.
     */
    private int unEndCount = 0;
    public FlowerRainActor(Stage stage) {
        mStage = stage;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
    }
    @Override
    public void setConfig(ReqGift config) {
        // The base call is made first because the item used below is the inherited field it deals
        // with.
        super.setConfig(config);
        if (item != null && config != null) {
            String animDirPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
            mDefaultAnimConfig = JsonUtil.parse(FileUtils2.reader(animDirPath + File.separator +
                    GifConfig.INSTANCE.changeResName("config.txt")), FlowerRainConfig.class);
            // A config is usable only with at least one flower image name and a positive
            // flowerCount; otherwise the gift's resources are dropped and onParseConfigFail is
            // called.
            if (mDefaultAnimConfig != null && mDefaultAnimConfig.flowerType2 != null && mDefaultAnimConfig.flowerType2.size() > 0 && mDefaultAnimConfig.flowerCount > 0) {
                try {
                    mDefaultAnimConfig.imageWidth = DisplayUtil.DpToPx(mDefaultAnimConfig.imageWidth);
                    mDefaultAnimConfig.imageHeight = DisplayUtil.DpToPx(mDefaultAnimConfig.imageHeight);

                    mDefaultAnimConfig.marginTop = DisplayUtil.DpToPx(mDefaultAnimConfig.marginTop);
                    mDefaultAnimConfig.minY = DisplayUtil.DpToPx(mDefaultAnimConfig.minY);
                    mDefaultAnimConfig.maxY = DisplayUtil.DpToPx(mDefaultAnimConfig.maxY);
                    // libGDX measures y upward from the bottom, so this puts the top of each
                    // flower marginTop below the top edge, e.g. 1920 - 100 - 50 = 1770.
                    flowerY = screenHeight - mDefaultAnimConfig.imageHeight - mDefaultAnimConfig.marginTop;
                    // The config interval is spread over flowerCount flowers, e.g. 8 and 4 give
                    // one flower every 2 seconds.
                    interval = mDefaultAnimConfig.interval / mDefaultAnimConfig.flowerCount;

                    for (int i = 0; i < mDefaultAnimConfig.flowerType2.size(); i++) {
                        Texture txt = new Texture(Gdx.files.absolute(animDirPath + File.separator + GifConfig.INSTANCE.changeResName(mDefaultAnimConfig.flowerType2.get(i))));
                        flowerTxts.add(txt);
                    }

                    // The actor is put on the stage only once all textures have loaded, so draw
                    // never runs against a half-built set.
                    mStage.addActor(FlowerRainActor.this);
                    onSuccess();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                    GiftManager.getInstance().curReqGif = null;
                    onLoadResFail();
                }
            } else {
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif = null;
                onParseConfigFail();
            }
        } else {
            // Reached when there is no item or no request, so there are no resources to drop.
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {
            // Any gifts on the current request are turned into flowers, e.g. flowerCount 5 and
            // giftCount 2 add 10 to both counters, and the negated count goes to
            // modifyDisplayGiftCount.
            if (GiftManager.getInstance().curReqGif != null && GiftManager.getInstance().curReqGif.giftCount > 0) {
                long count = GiftManager.getInstance().curReqGif.giftCount;
                GiftManager.getInstance().modifyDisplayGiftCount(-count);
                sendCount += mDefaultAnimConfig.flowerCount * count;
                unEndCount += mDefaultAnimConfig.flowerCount * count;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        time += Gdx.graphics.getDeltaTime();
        // At most one flower is spawned per frame, and time restarts at zero rather than keeping
        // the overshoot.
        if (time > interval) {
            time = 0;
            if (sendCount > 0) {
                sendCount--;
                createFlower();
            }
        }
    }

    @Override
    public boolean remove() {
        // Flower images still on the stage are removed first, then textures are disposed of
        // before the actor leaves the stage.
        for (int i = 0; i < flowerImgs.size(); i++) {
            flowerImgs.get(i).remove();
        }
        flowerImgs.clear();
        releaseTexture();
        return super.remove();
    }

    private void releaseTexture() {
        if (flowerTxts != null) {
            for (int i = 0; i < flowerTxts.size(); i++) {
                Texture txt = flowerTxts.get(i);
                // When the texture data does not dispose its pixmap itself, the pixmap is taken
                // and disposed here before the GL texture.
                if (!txt.getTextureData().disposePixmap()) {
                    txt.getTextureData().consumePixmap().dispose();
                }
                txt.dispose();
            }
            flowerTxts.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        if (mStage != null) {
            // Clearing the stage also drops every flower image still on it, which is why the list
            // below only needs emptying.
            mStage.clear();
        }

        time = 0;
        sendCount = 0;
        unEndCount = 0;
        flowerImgs.clear();
        releaseTexture();
    }

    private void createFlower() {
        if (flowerTxts != null && flowerTxts.size() > 0) {
            // Each flower picks one of the loaded textures at random.
            final Image flowerImg = new Image(flowerTxts.get(Utils.random(0, flowerTxts.size() - 1)));
            flowerImg.setSize(mDefaultAnimConfig.imageWidth, mDefaultAnimConfig.imageHeight);
            // A centred origin makes the later scale and rotation act about the middle of the
            // image.
            flowerImg.setOrigin(flowerImg.getWidth() / 2, flowerImg.getHeight() / 2);

            // The left edge is kept in a range where the whole image fits across the screen, e.g.
            // width 1080 and image 100 give 0 to 980.
            int x = Utils.random(0, screenWidth - (int) flowerImg.getWidth());
            int y = flowerY;
            flowerImg.setPosition(x, y);


            setAction(flowerImg, x, y);
            // Starting at scale 0.01 makes the flower seem to grow from a point while the first
            // phase scales it up.
            flowerImg.setScale(0.01f, 0.01f);
            flowerImgs.add(flowerImg);
            mStage.addActor(flowerImg);
        }
    }

    /**
     * Builds one sequence for the image: grow to a random scale while rising by half the image
     * height, drift to a lower point, then drop one image height while fading out, then a final
     * step that removes the flower and counts it as finished.
     */
    private void setAction(final Image image, int x, int y) {
        float transfromScaleDuration;
        float transfromPositionDuration;
        float transfromOpacityDuratioin;
        float transfromScale;

        ScaleToAction scaleAction;
        MoveByAction rItoUp, rItoDown;
        RotateByAction rRotateTo, rRotateDown, rRotateOut;
        MoveToAction itItoDown;
        ParallelAction parallelAction;
        Action endAction;
        AlphaAction fadeOutAction;
        ParallelAction parallelActionDown;
        ParallelAction parallelActionFadeout;
        SequenceAction action;

        // Only a canRotate of exactly 1 adds the rotations; every other value gives the same
        // sequence without them.
        if (mDefaultAnimConfig.canRotate == 1) {
            transfromScaleDuration = mDefaultAnimConfig.transfromScaleDuration;
            transfromPositionDuration = mDefaultAnimConfig.transfromPositionDuration;
            transfromOpacityDuratioin = mDefaultAnimConfig.transfromOpacityDuratioin;
            transfromScale = Utils.random(mDefaultAnimConfig.transfromMinScale, mDefaultAnimConfig.transfromMaxScale);

            scaleAction = Actions.scaleTo(transfromScale, transfromScale, transfromScaleDuration);
            rItoUp = Actions.moveBy(0f, -mDefaultAnimConfig.imageHeight / 2, transfromScaleDuration);
            rRotateTo = Actions.rotateBy(30, transfromScaleDuration);

            // How far the flower falls grows with its random scale, e.g. y 1770, maxY 600 and
            // scale 0.5 give a target y of 1470, with x unchanged.
            itItoDown = Actions.moveTo(x, y - mDefaultAnimConfig.maxY * transfromScale, transfromPositionDuration);
            // A random 180 to 270 degree spin during the fall keeps flowers from turning in step.
            rRotateDown = Actions.rotateBy(Utils.random(180.0f, 270.0f), transfromPositionDuration);

            fadeOutAction = Actions.fadeOut(transfromOpacityDuratioin);
            rItoDown = Actions.moveBy(0f, -mDefaultAnimConfig.imageHeight, transfromOpacityDuratioin);
            rRotateOut = Actions.rotateBy(90, transfromOpacityDuratioin);

            endAction = Actions.run(new Runnable() {
                @Override
                public void run() {
                    image.remove();
                    flowerImgs.remove(image);
                    unEndCount--;
                    // Only the flower that brings the count to zero ends the animation, so flowers
                    // still pending or falling keep it alive.
                    if (unEndCount <= 0) {
                        GiftManager.getInstance().curReqGif = null;
                        onAnimEnd();
                    }
                }
            });

            parallelAction = Actions.parallel(scaleAction, rItoUp, rRotateTo);
            parallelActionDown = Actions.parallel(itItoDown, rRotateDown);
            parallelActionFadeout = Actions.parallel(rItoDown, rRotateOut, fadeOutAction);
            action = Actions.sequence(parallelAction, parallelActionDown, parallelActionFadeout, endAction);
            image.addAction(action);
        } else {
            transfromScaleDuration = mDefaultAnimConfig.transfromScaleDuration;
            transfromPositionDuration = mDefaultAnimConfig.transfromPositionDuration;
            transfromOpacityDuratioin = mDefaultAnimConfig.transfromOpacityDuratioin;
            transfromScale = Utils.random(mDefaultAnimConfig.transfromMinScale, mDefaultAnimConfig.transfromMaxScale);

            scaleAction = Actions.scaleTo(transfromScale, transfromScale, transfromScaleDuration);
            rItoUp = Actions.moveBy(0f, -mDefaultAnimConfig.imageHeight / 2, transfromScaleDuration);

            itItoDown = Actions.moveTo(x, y - mDefaultAnimConfig.maxY * transfromScale, transfromPositionDuration);

            fadeOutAction = Actions.fadeOut(transfromOpacityDuratioin);
            rItoDown = Actions.moveBy(0f, -mDefaultAnimConfig.imageHeight, transfromOpacityDuratioin);

            endAction = Actions.run(new Runnable() {
                @Override
                public void run() {
                    image.remove();
                    flowerImgs.remove(image);
                    unEndCount--;
                    if (unEndCount <= 0) {
                        GiftManager.getInstance().curReqGif = null;
                        onAnimEnd();
                    }
                }
            });

            parallelAction = Actions.parallel(scaleAction, rItoUp);
            parallelActionDown = Actions.parallel(itItoDown);
            parallelActionFadeout = Actions.parallel(rItoDown, fadeOutAction);
            action = Actions.sequence(parallelAction, parallelActionDown, parallelActionFadeout, endAction);
            image.addAction(action);
        }
    }
}
