/*
 * Builds and plays a three-layer gift animation on a libGDX stage: a background that rotates and
 * fades, a head image that pops in by scaling, and a title image that carries a nickname.
 * setConfig reads a JSON config from the gift's resource directory and converts its dp sizes to
 * pixels, centring each layer. It then builds the textures from PNG files composited with an
 * Android Canvas and adds this actor to the stage, sometimes after a delay. A background task may
 * later swap in the receiver's avatar as the head texture. draw starts each layer's actions,
 * tracks elapsed time and tears the layers down at imageDuration; clear resets everything for the
 * next gift.
 */
package com.zaltatro.dormemex.core.actor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GdxLoadBitmapManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.R;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.LibGDXStage;
import com.zaltatro.dormemex.core.bitmap.GdxLoadBitmapBean;
import com.zaltatro.dormemex.core.config.GuardSmallConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 *
 * 守护小型动画
 *
 */

public class GuardSmallAnimType extends BaseActor {

    /**
     * Added to every centred y in setupConfig; at 0 each layer sits exactly on the vertical screen
     * centre.
     */
    private int sMarginBottom = 0;

    /**
     * Parsed from config.txt, then changed in place by setupConfig from dp to pixel values;
     * setupConfig, createActor and draw all read it without a null check.
     */
    private GuardSmallConfig mConfig;
    private Stage mStage;
    /**
     * Read once in the constructor and used only by setupConfig for centring.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Seconds summed from frame deltas in draw and compared with mConfig.imageDuration; clear sets
     * it back to 0.
     */
    private float mStateTime;

    private ImgActor mBackgroundActor;
    private ImgActor mHeadActor;
    private ImgActor mTitleActor;

    /**
     * Owned here: replaced on the render thread when an avatar arrives, with the old region
     * disposed first, and disposed again in clear.
     */
    private TextureRegion mHeadTextureRegion;
    /**
     * Holds the start uptime in milliseconds until the resources are built, then is overwritten
     * with the elapsed time, which the delay task sleeps for.
     */
    private long mLoadResDuration;

    /**
     * The stage receives both this actor and, through doAnim, each layer actor.
     */
    public GuardSmallAnimType(Stage stage) {
        mStage = stage;
        mScreenWidth = Gdx.graphics.getWidth();
        mScreenHeight = Gdx.graphics.getHeight();
    }

    /**
     * Loads config and resources for one gift request; every path ends in exactly one of
     * onDownloadConfigFail, onParseConfigFail, onLoadResFail or onSuccess, except the early return
     * and a delayed post when Gdx.app has gone.
     */
    @Override
    public void setConfig(final ReqGift reqGift) {
        super.setConfig(reqGift);
        // Without Gdx.app or the executor nothing loads and no success or failure callback fires.
        if (Gdx.app == null || LibGDXStage.sExecutorService == null) {
            return;
        }
        mLoadResDuration = SystemClock.uptimeMillis();
        // Clearing curReqGif before the failure callback makes draw return at once for this
        // request.
        if (item == null || reqGift == null) {
            //download res / config fail
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
        } else {
            final String animDirAbsolutePath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
            String animConfigPath = animDirAbsolutePath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");

            // A config missing any of background, headbackground or title is treated like an
            // unreadable file, because setupConfig dereferences all three.
            mConfig = JsonUtil.parse(FileUtils2.reader(animConfigPath), GuardSmallConfig.class);
            if (mConfig == null || mConfig.background == null || mConfig.headbackground == null || mConfig.title == null) {
                //download res / config fail
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif = null;
                onParseConfigFail();
                return;
            }
            try {

                // Must run before any bitmap or actor is built, since every width, height and
                // position read afterwards is expected in pixels.
                setupConfig();

                // A default head is built synchronously so the head layer can appear immediately;
                // the avatar, if any, replaces it later.
                mHeadTextureRegion = createHeadTextureRegion(animDirAbsolutePath, null);
                LibGDXStage.sExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An empty receiveUserLogo skips loading, so the default head stays for
                        // the whole animation.
                        if (!TextUtils.isEmpty(reqGift.receiveUserLogo)) {
                            // Thread.interrupted also clears the flag; a task interrupted before
                            // it starts does no loading.
                            if (Thread.interrupted()) {
                                return;
                            }
                            if (GdxLoadBitmapManager.getInstance().getLoadBitmapCallback() != null) {
                                final GdxLoadBitmapBean[] gdxLoadBitmapBean = new GdxLoadBitmapBean[1];
                                // The loader receives a one-element request array and is read back
                                // at index 0, asking for the portrait size setupConfig fixed at
                                // 34dp square.
                                gdxLoadBitmapBean[0] = new GdxLoadBitmapBean(reqGift.receiveUserLogo, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
                                final Bitmap[] bitmapResult = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(gdxLoadBitmapBean);
                                if (!GdxBitmapUtil.isBitmapNull(bitmapResult[0])) {
                                    // The new region and actor are swapped in through
                                    // Gdx.app.postRunnable, not on the executor thread. If draw has
                                    // not yet created mHeadActor, it is built here.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the libGDX render thread, where textures may
                                            // be created and disposed; the region being replaced
                                            // is freed before the new one is built.
                                            disposeRegion(mHeadTextureRegion);
                                            mHeadTextureRegion = createHeadTextureRegion(animDirAbsolutePath, bitmapResult[0]);
                                            if (mHeadActor != null) {
                                                mHeadActor.setTextureRegion(mHeadTextureRegion);
                                            } else {
                                                mHeadActor = new ImgActor(mHeadTextureRegion, mConfig.headbackground.imageWidth, mConfig.headbackground.imageHeight,
                                                        mConfig.headbackground.x, mConfig.headbackground.y);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                // Only the first element of args is used as the nickname; a null args array throws
                // here and ends in onLoadResFail through the catch below.
                createActor(animDirAbsolutePath, reqGift.args);

                mLoadResDuration = (SystemClock.uptimeMillis() - mLoadResDuration);
                // If loading took over 200 ms, adding this actor and onSuccess wait
                // that long again on the executor and are then posted through Gdx.app.postRunnable. A
                // 350 ms load waits 350 ms more; a 150 ms load adds the actor right away.
                if (mLoadResDuration > 200) {
                    LibGDXStage.sExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An interrupted sleep is only logged, and the actor is still
                                // posted to the stage.
                                Thread.sleep(mLoadResDuration);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // If the application is gone by then, neither addActor nor onSuccess
                            // runs.
                            if (Gdx.app != null) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        mStage.addActor(GuardSmallAnimType.this);
                                        onSuccess();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    mStage.addActor(GuardSmallAnimType.this);
                    onSuccess();
                }

            } catch (Exception e) {
                e.printStackTrace();

                //download res / config fail
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif = null;
                onLoadResFail();
            }

        }
    }

    /**
     * Example: on a 1080x1920 screen where 300dp converts to 900px, a 300dp background gets x =
     * 540 - 450 = 90. Each half is truncated by integer division before subtracting.
     */
    private void setupConfig() {
        // The portrait size is fixed at 34dp whatever the config holds.
        mConfig.headerPortraitWidth = DisplayUtil.DpToPx(34);
        mConfig.headerPortraitHeight = DisplayUtil.DpToPx(34);
        mConfig.nicknameWidth = DisplayUtil.DpToPx(mConfig.nicknameWidth);
        mConfig.nicknameSize = DisplayUtil.DpToPx(mConfig.nicknameSize);

        //跟随手机的分辨率进行缩放
        mConfig.background.imageWidth = DisplayUtil.DpToPx(mConfig.background.imageWidth);
        mConfig.background.imageHeight = DisplayUtil.DpToPx(mConfig.background.imageHeight);
        mConfig.background.x = mScreenWidth / 2 - mConfig.background.imageWidth / 2;
        mConfig.background.y = mScreenHeight / 2 - mConfig.background.imageHeight / 2 + sMarginBottom;

        mConfig.headbackground.imageWidth = DisplayUtil.DpToPx(mConfig.headbackground.imageWidth);
        mConfig.headbackground.imageHeight = DisplayUtil.DpToPx(mConfig.headbackground.imageHeight);
        mConfig.headbackground.x = mScreenWidth / 2 - mConfig.headbackground.imageWidth / 2;
        mConfig.headbackground.y = mScreenHeight / 2 - mConfig.headbackground.imageHeight / 2 + sMarginBottom;

        mConfig.title.imageWidth = DisplayUtil.DpToPx(mConfig.title.imageWidth);
        mConfig.title.imageHeight = DisplayUtil.DpToPx(mConfig.title.imageHeight);
        mConfig.title.x = mScreenWidth / 2 - mConfig.title.imageWidth / 2;
        // In libGDX stage coordinates y grows upward, so subtracting 12dp plus half the head
        // background's height puts the title below the head. With heights of 120px for the title,
        // 300px for the head background and 36px for 12dp, y = 960 - 60 - 36 - 150 = 714.
        mConfig.title.y = mScreenHeight / 2 - mConfig.title.imageHeight / 2 - DisplayUtil.DpToPx(12) - mConfig.headbackground.imageHeight / 2 + sMarginBottom;
    }


    /**
     * The background comes from the shared texture cache, while the title texture is built here
     * from a bitmap and is disposed of later in clear. The head actor is created only when a head
     * region exists.
     */
    private void createActor(String animDirAbsolutePath, String[] nickName) {
        mBackgroundActor = new ImgActor(getConfigTextureRegion(animDirAbsolutePath, "background"),
                mConfig.background.imageWidth, mConfig.background.imageHeight,
                mConfig.background.x, mConfig.background.y);

        if (mHeadTextureRegion != null) {
            mHeadActor = new ImgActor(mHeadTextureRegion, mConfig.headbackground.imageWidth, mConfig.headbackground.imageHeight,
                    mConfig.headbackground.x, mConfig.headbackground.y);
        }

        // A single space stands in when args is empty.
        String mNickName = " ";
        if (nickName.length >= 1) {
            mNickName = nickName[0];
        }
        Bitmap title = getConfigBitmap(animDirAbsolutePath, "title", mConfig.title.imageWidth, mConfig.title.imageHeight);
        title = addBitmapText(title, mNickName);

        TextureRegion mTitleTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(title));
        mTitleActor = new ImgActor(mTitleTextureRegion, mConfig.title.imageWidth, mConfig.title.imageHeight,
                mConfig.title.x, mConfig.title.y);
    }

    /**
     * With no usable picHead, the default drawable is stacked on the headbackground image.
     * Otherwise the picture is scaled to 34dp, cut to a circle whose diameter is the smaller side,
     * and stacked the same way.
     */
    private TextureRegion createHeadTextureRegion(String animDirAbsolutePath, Bitmap picHead) {
        Bitmap headIcon;
        if (GdxBitmapUtil.isBitmapNull(picHead)) {
            // 默认头像
            headIcon = getDefaultHead();
            headIcon = add2Bitmap(getConfigBitmap(animDirAbsolutePath, "headbackground",
                    mConfig.headbackground.imageWidth, mConfig.headbackground.imageHeight),
                    headIcon);
        } else {
            picHead = GdxBitmapUtil.scaleBitmap(picHead, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
            headIcon = getConfigBitmap(animDirAbsolutePath, "headbackground",
                    mConfig.headbackground.imageWidth, mConfig.headbackground.imageHeight);
            headIcon = add2Bitmap(headIcon,
                    GdxBitmapUtil.createCircleImage(picHead, Math.min(picHead.getWidth(), picHead.getHeight()), 0));
        }
        return new TextureRegion(GdxBitmapUtil.bitmapToTexture(headIcon));
    }

    /**
     * The drawable is requested directly at the portrait size from setupConfig.
     */
    private Bitmap getDefaultHead() {
        return GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(), R.drawable.fx_pk_result_default_headicon,
                mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
    }

    /**
     * Reads frameDirName/1.png (after changeResName) under the animation directory and returns
     * null when the file is absent. A failed decode leaves a null bitmap, which is still passed to
     * scaleBitmap. The stream is closed in every case.
     */
    private Bitmap getConfigBitmap(String animDirAbsolutePath, String frameDirName, int width, int height) {
        String headIconPath = animDirAbsolutePath
                + File.separator + frameDirName
                + File.separator + GifConfig.INSTANCE.changeResName("1.png");
        if (!FileUtils2.isFileExist(headIconPath)) {
            return null;
        }
        Bitmap headIcon = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(headIconPath);
            headIcon = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return GdxBitmapUtil.scaleBitmap(headIcon, width, height);
    }

    /**
     * Returns null if either input is unusable. The canvas takes the larger width and height of
     * the two, both images are centred horizontally, the base is drawn at the top, and the overlay
     * is drawn 35.5dp lower, with Canvas y growing downward. Example: a 240x300 base and a 102x102
     * head put the head at x = 120 - 51 = 69.
     */
    private Bitmap add2Bitmap(Bitmap picGif, Bitmap picHead) {
        if (GdxBitmapUtil.isBitmapNull(picGif) || GdxBitmapUtil.isBitmapNull(picHead)) {
            return null;
        }
        if (DormeMexManager.INSTANCE.getApplicationContext() == null ||
                DormeMexManager.INSTANCE.getApplicationContext().getResources() == null) {
            throw new IllegalArgumentException("application or getResource is null !! ");
        }

        //合成
        int w = Math.max(picGif.getWidth(), picHead.getWidth());
        int h = Math.max(picGif.getHeight(), picHead.getHeight());
        Bitmap alone = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(alone);
        canvasTemp.drawBitmap(picGif, w / 2 - picGif.getWidth() / 2, 0, null);
        canvasTemp.drawBitmap(picHead, w / 2 - picHead.getWidth() / 2, DisplayUtil.DpToPx(35.5f), null);
        return alone;
    }

    /**
     * Draws the nickname, with a fixed suffix, centred on a copy of the title bitmap; returns null
     * for an unusable bitmap.
     */
    private Bitmap addBitmapText(Bitmap gift, String mText) {
        if (GdxBitmapUtil.isBitmapNull(gift)) {
            return null;
        }
        if (DormeMexManager.INSTANCE.getApplicationContext() == null ||
                DormeMexManager.INSTANCE.getApplicationContext().getResources() == null) {
            throw new IllegalArgumentException("application or getResource is null !! ");
        }

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setTextSize(mConfig.nicknameSize);
        mPaint.setShadowLayer(1f, 0f, 1f, 0xFF444444);
        // breakText counts how many leading characters fit in nicknameWidth; if 12 of 20 fit, the
        // name becomes those 12 plus "...". The suffix added afterwards is not counted against
        // that width.
        int maxLenTemp = mPaint.breakText(mText, true, mConfig.nicknameWidth, null);
        boolean isAddDot = false;
        if (maxLenTemp < mText.length()) {
            isAddDot = true;
            mText = mText.substring(0, maxLenTemp);
        }
        if (isAddDot) {
            mText = mText + "...";
        }
        mText += " 开通了豆粉";

        Rect mTextBounds = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);

        //绘制文字
        int w = gift.getWidth();
        int h = gift.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmap);
        // Since w equals the bitmap's width, the x offset is 0 and the title is copied unchanged
        // before the text goes on top.
        canvasTemp.drawBitmap(gift, w / 2 - gift.getWidth() / 2, 0, null);
        // The baseline sits at (height + text height) / 2 minus 1.5dp; with a 120px bitmap and
        // 30px-high text that is 75px minus 1.5dp.
        canvasTemp.drawText(mText, w / 2 - mTextBounds.width() / 2, (gift.getHeight() + mTextBounds.height()) / 2 - DisplayUtil.DpToPx(1.5f), mPaint);
        return bitmap;
    }

    /**
     * Uses the same 1.png path rule as getConfigBitmap, but the texture comes from GdxTextrueCache
     * keyed by path, so it is not disposed of here.
     */
    private TextureRegion getConfigTextureRegion(String animDirAbsolutePath, String frameDirName) {

        String headIconPath = animDirAbsolutePath
                + File.separator + frameDirName
                + File.separator + GifConfig.INSTANCE.changeResName("1.png");
        if (!FileUtils2.isFileExist(headIconPath)) {
            return null;
        }
        return new TextureRegion(GdxTextrueCache.getInstance().get(headIconPath));
    }


    /**
     * Called every frame once this actor is on the stage; it both starts the layer animations and
     * ends them after imageDuration.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // A null curReqGif, set after failures or at the end below, stops time from advancing and
        // starts no animations.
        if (GiftManager.getInstance().curReqGif == null) {
            return;
        }

        mStateTime += Gdx.graphics.getDeltaTime();

        //decrease displayed gift count
        if (GiftManager.getInstance().curReqGif.giftCount > 0) {
            long decreaseTimes = GiftManager.getInstance().curReqGif.giftCount;
            GiftManager.getInstance().modifyDisplayGiftCount(-decreaseTimes);
        }

        // Each layer starts only when its ImgActor has not drawn since it was last removed, so its
        // actions are added once per showing. Background timing: it rotates to -180 degrees over
        // 3s while its alpha jumps to 0, rises to 1 in 0.233s, holds for 2.6s and fades in 0.167s,
        // also 3s in all.
        if (mBackgroundActor != null && mStateTime >= 0 && !mBackgroundActor.isRunning()) {
            AlphaAction mAlpha = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0);
            AlphaAction mAlpha1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.233f);
            AlphaAction mAlpha2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 2.6f);
            AlphaAction mAlpha3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0.167f);
            doAnim(mBackgroundActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(-180f, 3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(mAlpha, mAlpha1, mAlpha2, mAlpha3)
            ));
        }
        // The head starts at 0.05 scale, overshoots to 1.1 in 0.166s, settles to 1, bounces to
        // 1.03 and back over the next 0.2s, and stays opaque for 2.833s before fading in 0.167s,
        // 3s in all.
        if (mHeadActor != null && mStateTime >= 0 && !mHeadActor.isRunning()) {
            //开始
            ScaleToAction mScale = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.05f, 0.05f, 0f);
            ScaleToAction mScale1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.1f, 1.1f, 0.166f);
            ScaleToAction mScale2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 0.067f);
            ScaleToAction mScale3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.03f, 1.03f, 0.067f);
            ScaleToAction mScale4 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 0.066f);
            AlphaAction mAlpha = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 2.833f);
            AlphaAction mAlpha1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0.167f);
            doAnim(mHeadActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(mScale, mScale1, mScale2, mScale3, mScale4),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(mAlpha, mAlpha1)
            ));
        }
        // The title fades in over 0.166s, holds for 2.667s and fades out over 0.167s, again 3s in
        // all.
        if (mTitleActor != null && mStateTime >= 0 && !mTitleActor.isRunning()) {
            //开始
            AlphaAction mAlpha = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0);
            AlphaAction mAlpha1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.166f);
            AlphaAction mAlpha2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 2.667f);
            AlphaAction mAlpha3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0.167f);
            doAnim(mTitleActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(mAlpha, mAlpha1, mAlpha2, mAlpha3));
        }


        // With an imageDuration of 3 the layers are removed on the first frame where the summed
        // deltas reach 3; a smaller value cuts the 3s animations short. Clearing curReqGif makes
        // later frames return early.
        if (mStateTime >= mConfig.imageDuration) {
            removeActor(mBackgroundActor);
            removeActor(mHeadActor);
            removeActor(mTitleActor);

            GiftManager.getInstance().curReqGif = null;
        }
    }

    private void removeActor(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        if (actor != null) {
            actor.remove();
        }
    }

    /**
     * This clears the whole stage and resets the elapsed time, so the next gift starts from zero.
     * The head and title textures built from bitmaps are disposed of; the background's stays with
     * GdxTextrueCache.
     */
    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            mStage.clear();
        }
        if (mTitleActor != null) {
            disposeRegion(mTitleActor.textureRegion);
        }
        disposeRegion(mHeadTextureRegion);
        mHeadTextureRegion = null;
        mStateTime = 0;
        mBackgroundActor = null;
        mHeadActor = null;
        mTitleActor = null;
    }


    /**
     * A null action still adds the actor to the stage; a null actor does nothing.
     */
    private void doAnim(final com.badlogic.gdx.scenes.scene2d.Actor item, Action action) {
        if (item != null) {
            if (action != null) {
                item.addAction(action);
            }
            mStage.addActor(item);
        }
    }


    /**
     * Draws one region at a fixed pixel size, scaled and rotated about its centre, and records
     * through isRunning whether it has drawn since it was last removed.
     */
    private class ImgActor extends com.badlogic.gdx.scenes.scene2d.Actor {

        private TextureRegion textureRegion;

        private int mWidth;
        private int mHeight;
        private boolean isRunning;

        public boolean isRunning() {
            return isRunning;
        }

        public void setTextureRegion(TextureRegion textureRegion) {
            this.textureRegion = textureRegion;
        }

        public ImgActor(final TextureRegion textureRegion, int w, int h, int x, int y) {
            this.textureRegion = textureRegion;
            this.mWidth = w;
            this.mHeight = h;
            setPosition(x, y);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Set even when there is no region, so a layer without a texture still counts as
            // started and is not given new actions each frame.
            isRunning = true;
            com.badlogic.gdx.graphics.Color color = getColor();
            // The actor's colour, which AlphaAction changes, tints the batch, and that is how the
            // fades become visible.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            if (textureRegion == null) {
                return;
            }
            //注意：这里以View的中心点来缩放, 不同于本身libgdx具有的以左下角为原点来进行缩放
            batch.draw(textureRegion, getX(), getY(), mWidth / 2, mHeight / 2, mWidth, mHeight,
                    getScaleX(), getScaleY(), getRotation());
        }

        @Override
        public boolean remove() {
            // Resetting the flag lets the layer's animation start again if the actor is shown once
            // more.
            isRunning = false;
            return super.remove();
        }
    }
}
