/*
 * Builds and plays a timed full-screen level-up effect on a libGDX stage for one gift request.
 * setConfig reads the gift's JSON config, converts its dp sizes to pixels, loads frame sequences
 * and images into child actors, and adds this actor to the stage, sometimes after a delay. A
 * placeholder head with the nickname is shown first, while an executor thread loads the receiver's
 * logo and posts the texture swap back to the render thread. Each draw call then advances
 * mStateTime and puts child actors on the stage at fixed times between 0 and 5 s; scene2d actions
 * drive their fading and movement, and each frame animation keeps its own clock. When mStateTime
 * reaches the config's imageDuration, every child is removed, GiftManager.curReqGif is cleared and
 * onAnimEnd fires. curReqGif is the shared switch: draw does nothing while it is null.
 */
package com.zaltatro.dormemex.core.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GdxLoadBitmapManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.R;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.LibGDXStage;
import com.zaltatro.dormemex.core.bitmap.GdxLoadBitmapBean;
import com.zaltatro.dormemex.core.config.UpgradeBigConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Serves as the controller actor: it is added to the stage itself, and its draw method adds, times
 * and removes the child actors held in the fields below.
 */
public class UpgradeBigAnimType extends BaseActor {
    /**
     * Head-with-nickname image, centred above the middle of the screen; createLevelActor places
     * the level badge below it, and the worship banner goes below that.
     */
    private ImgActor mInfoActor;
    private ImgActor mLevelActor;
    private ImgActor mWorshipActor;
    /**
     * Texture of the head plus nickname. It starts as the default head and is replaced once the
     * receiver's logo has loaded; mInfoActor draws from it.
     */
    private TextureRegion mStarTextureRegion;

    /**
     * mBackgroundActor shows background.png from the gift folder, while mBGActor is a plain
     * full-screen dim layer drawn under everything.
     */
    private ImgActor mBackgroundActor;
    private ImgActor mBGActor;

    private CommonActor mBurstActor;
    private Animation<TextureRegion> mBurstAnim;

    /**
     * The three actors share mStarupAnim but each keeps its own stateTime, so each plays from its
     * first frame when it is added at 1, 3 and 5 s.
     */
    private CommonActor mStarupActor1;
    private CommonActor mStarupActor2;
    private CommonActor mStarupActor3;
    private Animation<TextureRegion> mStarupAnim;

    private CommonActor mStarshineActor;
    private Animation<TextureRegion>  mStarshineAnim;
    private CommonActor mWings1Actor;
    private Animation<TextureRegion>  mWings1Anim;
    private CommonActor mWings2Actor;
    private Animation<TextureRegion>  mWings2Anim;


    /**
     * Parsed from config.txt and then rewritten in place by setupConfig, so after setup every size
     * and position in it is in pixels.
     */
    private UpgradeBigConfig mConfig;
    private Stage mStage;
    /**
     * The 180 is overwritten in the constructor with 60 dp in pixels; the value lifts the centred
     * layers upward, because stage y grows toward the top.
     */
    private int sMarginBottom = 180;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Seconds of animation time, summed from frame deltas in draw while a request is active; clear
     * resets it to 0.
     */
    private float mStateTime;
    private int dp2;

    /**
     * The screen size is read once here, and every layout in setupConfig and the create methods is
     * computed from it.
     */
    public UpgradeBigAnimType(Stage stage) {
        mStage = stage;
        mScreenWidth = Gdx.graphics.getWidth();
        mScreenHeight = Gdx.graphics.getHeight();
        dp2 = DisplayUtil.DpToPx(2);
        sMarginBottom = DisplayUtil.DpToPx(60);
    }

    /**
     * Holds the uptime at the start of setConfig until it is turned into the elapsed load time, in
     * milliseconds.
     */
    private long mLoadResDuration;

    @Override
    public void setConfig(final ReqGift reqGift) {
        // super.setConfig runs before any check, so the base state is set even when one of the
        // early returns below is taken.
        super.setConfig(reqGift);
        // These two returns report no failure and leave curReqGif unchanged.
        if (Gdx.app == null) {
            return;
        }

        if (LibGDXStage.sExecutorService == null) {
            return;
        }
        mLoadResDuration = SystemClock.uptimeMillis();
        // A missing item or request clears curReqGif and reports a config download failure, so the
        // gift queue is not left holding this request.
        if (item == null || reqGift == null) {
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }

        // Resource names go through changeResName before lookup, both for config.txt here and for
        // every frame and image loaded later.
        final String animDirAbsolutePath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
        String configAbsolutePath = animDirAbsolutePath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");
        mConfig = JsonUtil.parse(FileUtils2.reader(configAbsolutePath), UpgradeBigConfig.class);
        // The six sub-configs listed are required. If any is missing, the gift's resources are
        // passed to removeInvalidResByGiftId and a parse failure is reported instead of building
        // the actors.
        if (mConfig == null || mConfig.background == null || mConfig.burst == null || mConfig.starshine == null || mConfig.starup == null || mConfig.wings1 == null || mConfig.wings2 == null) {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return;
        }

        // Every exception below this point is caught at the end of the method. That includes
        // reqGift.args having fewer than three entries (name, level, worship name) and a null
        // config field.
        try {
            // Must run before any bitmap or actor is built, because those read the pixel values it
            // writes into mConfig. It must also run only once per parsed config, since it converts
            // values in place.
            setupConfig();
            // 创建的时候,给余默认头像
            Bitmap star_head = addTextBelow(getDefaultHead(), reqGift.args[0], 8);
            // Built on the calling thread so that createInfoActor below always has a region to
            // size itself from, even if the logo load never returns.
            mStarTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(star_head));
            // 然后开启子线程, 获取用户头像回来
            LibGDXStage.sExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Without a registered bitmap loader the placeholder head stays on screen for
                    // the whole animation.
                    if (GdxLoadBitmapManager.getInstance().getLoadBitmapCallback() == null) {
                        return;
                    }
                    GdxLoadBitmapBean[] gdxLoadBitmapBean = new GdxLoadBitmapBean[1];
                    // A single request, sized to the head dimensions already converted to pixels.
                    gdxLoadBitmapBean[0] = new GdxLoadBitmapBean(reqGift.receiveUserLogo, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
                    Bitmap[] result1 = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(gdxLoadBitmapBean);
                    // A null or unusable result leaves the placeholder in place.
                    if (GdxBitmapUtil.isBitmapNull(result1[0])) {
                        return;
                    }

                    Bitmap bitmap = GdxBitmapUtil.scaleBitmap(result1[0], mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
                    // The smaller side of the scaled bitmap is passed as the circle size, for
                    // example 120 for a 150×120 bitmap.
                    final Bitmap headerPortraitCircle = GdxBitmapUtil.createCircleImage(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()), 0);
                    final Bitmap headerTextPortraitBitmap = addTextBelow(headerPortraitCircle, reqGift.args[0], 8);
                    // If the application is gone the loaded head is dropped; otherwise the texture
                    // work is posted to the libGDX render thread, the same thread that draws
                    // mStarTextureRegion.
                    if (Gdx.app != null) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (GdxBitmapUtil.isBitmapNull(headerTextPortraitBitmap)) {
                                    return;
                                }
                                // Disposes whichever region was current, whether the placeholder
                                // or an earlier result, before replacing it.
                                disposeRegion(mStarTextureRegion);
                                mStarTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(headerTextPortraitBitmap));
                                // Once mInfoActor is on the stage only its region is swapped, so
                                // its running action sequence continues. Otherwise it is replaced
                                // by a new actor whose isRunning starts false, so the next draw
                                // pass adds it with a fresh action sequence.
                                if (mInfoActor != null && mInfoActor.getStage() != null) {
                                    mInfoActor.textureRegion = mStarTextureRegion;
                                } else {
                                    createInfoActor();
                                }
                            }
                        });
                    }
                }
            });

            // Creation order matters: createInfoActor must run before createLevelActor, which
            // reads mInfoActor's y and height, and createLevelActor must run before
            // createWorshipActor, which reads mLevelActor.
            createBurstActor(animDirAbsolutePath);
            createStarupActor(animDirAbsolutePath);
            createStarshineActor(animDirAbsolutePath);
            createWings1Actor(animDirAbsolutePath);
            createWings2Actor(animDirAbsolutePath);
            createInfoActor();
            createLevelActor(animDirAbsolutePath, reqGift.args[1]);
            createWorshipActor(animDirAbsolutePath, reqGift.args[2]);
            // uptimeMillis counts the whole load, I/O waits included. If that passed
            // 200 ms, adding to the stage is delayed by the same amount on the executor; for
            // example 350 ms of loading waits a further 350 ms. Otherwise the actor is added at
            // once.
            mLoadResDuration = SystemClock.uptimeMillis() - mLoadResDuration;
            if (mLoadResDuration > 200) {
                LibGDXStage.sExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The wait happens on the executor thread, not the render thread. An
                            // interrupt is only logged, and the actor is added anyway.
                            Thread.sleep(mLoadResDuration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (Gdx.app != null) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // The qualified this is needed inside the anonymous Runnable
                                    // to add this animation actor, not the runnable.
                                    mStage.addActor(UpgradeBigAnimType.this);
                                    onSuccess();
                                }
                            });
                        }
                    }
                });
            } else {
                mStage.addActor(this);
                onSuccess();
            }
        } catch (Exception e) {
            // Any failure while building clears the request, passes the gift's resources to
            // removeInvalidResByGiftId and reports onLoadResFail, so nothing is added to the
            // stage.
            e.printStackTrace();
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }

    /**
     * Default head from app resources, at the pixel head size set in setupConfig; it is shown
     * until the real logo arrives.
     */
    private Bitmap getDefaultHead() {
        Context appContext = DormeMexManager.INSTANCE.getApplicationContext();
        return GdxBitmapUtil.getSpecifySizeBitmap(appContext, R.drawable.fx_pk_result_default_headicon, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
    }

    /**
     * The burst plays once; without looping, getKeyFrame keeps returning the last frame once the
     * clip is over.
     */
    private void createBurstActor(String animFileDir) {
        mBurstAnim = createAnim(animFileDir, mConfig.burst.frameCount, mConfig.burst.frameDirName, mConfig.burst.framerate);
        mBurstActor = new CommonActor(mConfig.burst.imageWidth, mConfig.burst.imageHeight, mConfig.burst.x, mConfig.burst.y, mBurstAnim);
        mBurstActor.setLoop(false);
    }

    /**
     * wings1 plays once and is hidden by its alpha action at 2.6 s after being added.
     */
    private void createWings1Actor(String animFileDir) {
        mWings1Anim = createAnim(animFileDir, mConfig.wings1.frameCount, mConfig.wings1.frameDirName, mConfig.wings1.framerate);
        mWings1Actor = new CommonActor(mConfig.wings1.imageWidth, mConfig.wings1.imageHeight, mConfig.wings1.x, mConfig.wings1.y, mWings1Anim);
        mWings1Actor.setLoop(false);
    }

    /**
     * wings2 loops for as long as it is on stage.
     */
    private void createWings2Actor(String animFileDir) {
        mWings2Anim = createAnim(animFileDir, mConfig.wings2.frameCount, mConfig.wings2.frameDirName, mConfig.wings2.framerate);
        mWings2Actor = new CommonActor(mConfig.wings2.imageWidth, mConfig.wings2.imageHeight, mConfig.wings2.x, mConfig.wings2.y, mWings2Anim);
        mWings2Actor.setLoop(true);
    }

    /**
     * Loads frames 1..frameCount from animFileDir/frame2DirName/<i>.png. It returns null as soon
     * as any frame file is missing, and a CommonActor with a null animation draws nothing. With
     * frameCount 0 the loop is skipped and an Animation with no frames is built.
     */
    private Animation<TextureRegion> createAnim(String animFileDir, int frameCount, String frame2DirName, float framerate) {
        Animation<TextureRegion> anim = null;
        Array<TextureRegion> animTexList = new Array<>();
        String filePathDir = animFileDir + File.separator + frame2DirName;
        for (int i = 1; i <= frameCount; i++) {
            String absolutePath = filePathDir + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
            // Frames loaded before the missing one stay in the texture cache; only the Animation
            // is abandoned.
            if (!FileUtils2.isFileExist(absolutePath)) {
                return anim;
            }
            // Textures come from GdxTextrueCache and are shared with it, which is why clear does
            // not dispose them.
            TextureRegion textureRegion = new TextureRegion(GdxTextrueCache.getInstance().get(absolutePath));
            animTexList.add(textureRegion);
        }
        // The config's framerate is passed as libGDX's frame duration in seconds, so a value of
        // 0.05 shows each frame for 50 ms, which is 20 frames per second.
        anim = new Animation<TextureRegion>(framerate, animTexList);
        return anim;
    }

    /**
     * One Animation serves all three actors. It holds no playback state, so sharing it is fine
     * while each actor counts its own stateTime.
     */
    private void createStarupActor(final String animFileDir) {
        mStarupAnim = createAnim(animFileDir, mConfig.starup.frameCount, mConfig.starup.frameDirName, mConfig.starup.framerate);

        mStarupActor1 = new CommonActor(mConfig.starup.imageWidth, mConfig.starup.imageHeight, mConfig.starup.x, mConfig.starup.y, mStarupAnim);
        mStarupActor1.setLoop(false);

        mStarupActor2 = new CommonActor(mConfig.starup.imageWidth, mConfig.starup.imageHeight, mConfig.starup.x, mConfig.starup.y, mStarupAnim);
        mStarupActor2.setLoop(false);

        mStarupActor3 = new CommonActor(mConfig.starup.imageWidth, mConfig.starup.imageHeight, mConfig.starup.x, mConfig.starup.y, mStarupAnim);
        mStarupActor3.setLoop(false);
    }

    /**
     * starshine loops, and its length on screen is set by the alpha action in draw.
     */
    private void createStarshineActor(final String animFileDir) {
        mStarshineAnim = createAnim(animFileDir, mConfig.starshine.frameCount, mConfig.starshine.frameDirName, mConfig.starshine.framerate);
        mStarshineActor = new CommonActor(mConfig.starshine.imageWidth, mConfig.starshine.imageHeight, mConfig.starshine.x, mConfig.starshine.y, mStarshineAnim);
        mStarshineActor.setLoop(true);
    }

    /**
     * Sizes the actor to the current head region and centres it horizontally. Vertically it sits
     * 25 dp below centre, then lifted by sMarginBottom. For example, on a 1080×1920 screen with a
     * 300×360 region, 75 px for 25 dp and a 180 px margin, x = 540 − 150 = 390 and y = 960 − 180 −
     * 75 + 180 = 885.
     */
    private void createInfoActor() {
        int distanceFromLevel = DisplayUtil.DpToPx(25);
        TextureRegion textureRegion = mStarTextureRegion;
        int imageWidth = mStarTextureRegion.getRegionWidth();
        int imageHeight = mStarTextureRegion.getRegionHeight();
        int x = mScreenWidth / 2 - mStarTextureRegion.getRegionWidth() / 2;
        int y = mScreenHeight / 2 - mStarTextureRegion.getRegionHeight() / 2 - distanceFromLevel + sMarginBottom;

        mInfoActor = new ImgActor(textureRegion, imageWidth, imageHeight, x, y);
    }

    /**
     * Resolves animFileDir/frameNames/<frameIndex>.png, which the level badge uses with the level
     * string as the index. It returns null when the file is absent, and ImgActor then skips
     * drawing.
     */
    private TextureRegion getConfigTextureRegion(String animFileDir, String frameNames, String frameIndex) {
        String absolutePath = animFileDir + File.separator + frameNames + File.separator + GifConfig.INSTANCE.changeResName(frameIndex + ".png");
        if (!FileUtils2.isFileExist(absolutePath)) {
            return null;
        }
        return new TextureRegion(GdxTextrueCache.getInstance().get(absolutePath));
    }
    /**
     * Same lookup for a single image directly in animFileDir, as with background.png; it returns
     * null when absent.
     */
    private TextureRegion getConfigTextureRegion(String animFileDir, String frameNames) {
        String absolutePath = animFileDir + File.separator + GifConfig.INSTANCE.changeResName(frameNames + ".png");
        if (!FileUtils2.isFileExist(absolutePath)) {
            return null;
        }
        return new TextureRegion(GdxTextrueCache.getInstance().get(absolutePath));
    }
    /**
     * Unlike the TextureRegion loaders, this one decodes the file itself with BitmapFactory and
     * does not apply changeResName to the name. The stream is closed in finally whether or not
     * decoding succeeds.
     */
    private Bitmap getConfigBitmap(String animFileDir, String filePngName, int width, int height) {
        Bitmap bitmap = null;
        String absolutePath = animFileDir + File.separator + filePngName + ".png";
        if (!FileUtils2.isFileExist(absolutePath)) {
            return null;
        }
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(absolutePath);
            bitmap = BitmapFactory.decodeStream(fin);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        bitmap = GdxBitmapUtil.scaleBitmap(bitmap, width, height);
        return bitmap;
    }

    /**
     * The badge's x and size come from the config. Its y is computed from mInfoActor: the info
     * actor's y minus its height, the badge height and 25 dp, which puts the badge below the head
     * block.
     */
    private void createLevelActor(String animFileDir, String level) {
        TextureRegion textureRegion = getConfigTextureRegion(animFileDir,"level",level);
        mLevelActor = new ImgActor(textureRegion, mConfig.level.imageWidth, mConfig.level.imageHeight, mConfig.level.x,
                (int) mInfoActor.getY() - (int) mInfoActor.getHeight() - mConfig.level.imageHeight - DisplayUtil.DpToPx(25));

        textureRegion = getConfigTextureRegion(animFileDir,"background");
        mBackgroundActor = new ImgActor(textureRegion, mConfig.background.imageWidth, mConfig.background.imageHeight, mConfig.background.x,
                mConfig.background.y);

        // The dim layer is a screen-sized ARGB bitmap filled with translucent black. Its texture
        // is built from a bitmap rather than the cache, so clear disposes it.
        Bitmap bgBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        bgBitmap.eraseColor(Color.parseColor("#73000000"));
        textureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(bgBitmap));
        mBGActor = new ImgActor(textureRegion, textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 0, 0);
    }

    /**
     * The worship banner image is scaled to 240×25 dp and the text is drawn on it. The banner is
     * centred horizontally and placed 7 dp below the level badge.
     */
    private void createWorshipActor(String animFileDir, String mName) {
        Bitmap tempBitmap = getConfigBitmap(animFileDir,"worship_bg",DisplayUtil.DpToPx(240),DisplayUtil.DpToPx(25));
        tempBitmap = addTextCentred(tempBitmap, mName);
        TextureRegion textureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(tempBitmap));
        mWorshipActor = new ImgActor(textureRegion, textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), mScreenWidth / 2 - textureRegion.getRegionWidth() / 2,
                (int) mLevelActor.getY() - (int) mLevelActor.getHeight() - textureRegion.getRegionHeight() - DisplayUtil.DpToPx(7));
    }

    /**
     * Converts every dp value in mConfig to pixels in place. The full-width layers (burst,
     * background, starshine, wings1, wings2) are then stretched to the screen width with their
     * aspect ratio kept, and centred with the sMarginBottom lift.
     */
    private void setupConfig() {
        // 头像信息
        mConfig.headerPortraitHeight = DisplayUtil.DpToPx(mConfig.headerPortraitHeight);
        mConfig.headerPortraitWidth = DisplayUtil.DpToPx(mConfig.headerPortraitWidth);

        //名字 大小及尺寸 , 是需要绘制在Bitmap的配置信息
        mConfig.nicknameWidth = DisplayUtil.DpToPx(mConfig.nicknameWidth);
        mConfig.nicknameSize = DisplayUtil.DpToPx(mConfig.nicknameSize);

        // 喷发配置
        mConfig.burst.imageWidth = DisplayUtil.DpToPx(mConfig.burst.imageWidth);
        mConfig.burst.imageHeight = DisplayUtil.DpToPx(mConfig.burst.imageHeight);
        // The height is rescaled before the width is overwritten, so it still uses the original
        // ratio. For example, 750×400 px on a 1080-wide screen gives (int)(400 / 750f × 1080) =
        // 576, then width 1080.
        mConfig.burst.imageHeight = (int) (mConfig.burst.imageHeight / (float) mConfig.burst.imageWidth * mScreenWidth);
        mConfig.burst.imageWidth = mScreenWidth;

        mConfig.background.imageWidth = DisplayUtil.DpToPx(mConfig.background.imageWidth);
        mConfig.background.imageHeight = DisplayUtil.DpToPx(mConfig.background.imageHeight);
        mConfig.background.imageHeight = (int) (mConfig.background.imageHeight / (float) mConfig.background.imageWidth * mScreenWidth);
        mConfig.background.imageWidth = mScreenWidth;
        // Because the width now equals the screen width, this x always works out to 0.
        mConfig.background.x = mScreenWidth / 2 - mConfig.background.imageWidth / 2;
        mConfig.background.y = mScreenHeight / 2 - mConfig.background.imageHeight / 2 + sMarginBottom;

        mConfig.burst.x = mScreenWidth / 2 - mConfig.burst.imageWidth / 2;
        mConfig.burst.y = mScreenHeight / 2 - mConfig.burst.imageHeight / 2 + sMarginBottom;

        mConfig.starshine.imageWidth = DisplayUtil.DpToPx(mConfig.starshine.imageWidth);
        mConfig.starshine.imageHeight = DisplayUtil.DpToPx(mConfig.starshine.imageHeight);
        mConfig.starshine.imageHeight = (int) (mConfig.starshine.imageHeight / (float) mConfig.starshine.imageWidth * mScreenWidth);
        mConfig.starshine.imageWidth = mScreenWidth;
        mConfig.starshine.x = mScreenWidth / 2 - mConfig.starshine.imageWidth / 2;
        mConfig.starshine.y = mScreenHeight / 2 - mConfig.starshine.imageHeight / 2 + sMarginBottom;

        // Unlike the layers above, starup keeps its own converted size and is only centred.
        mConfig.starup.imageWidth = DisplayUtil.DpToPx(mConfig.starup.imageWidth);
        mConfig.starup.imageHeight = DisplayUtil.DpToPx(mConfig.starup.imageHeight);
        mConfig.starup.x = mScreenWidth / 2 - mConfig.starup.imageWidth / 2;
        mConfig.starup.y = mScreenHeight / 2 - mConfig.starup.imageHeight / 2 + sMarginBottom;

        // 对于翅膀的位置计算
        mConfig.wings1.imageWidth = DisplayUtil.DpToPx(mConfig.wings1.imageWidth);
        mConfig.wings1.imageHeight = DisplayUtil.DpToPx(mConfig.wings1.imageHeight);
        mConfig.wings1.imageHeight = (int) (mConfig.wings1.imageHeight / (float) mConfig.wings1.imageWidth * mScreenWidth);
        mConfig.wings1.imageWidth = mScreenWidth;
        mConfig.wings1.x = mScreenWidth / 2 - mConfig.wings1.imageWidth / 2;
        mConfig.wings1.y = (mScreenHeight / 2) - (mConfig.wings1.imageHeight / 2) + sMarginBottom;

        mConfig.wings2.imageWidth = DisplayUtil.DpToPx(mConfig.wings2.imageWidth);
        mConfig.wings2.imageHeight = DisplayUtil.DpToPx(mConfig.wings2.imageHeight);
        mConfig.wings2.imageHeight = (int) (mConfig.wings2.imageHeight / (float) mConfig.wings2.imageWidth * mScreenWidth);
        mConfig.wings2.imageWidth = mScreenWidth;
        mConfig.wings2.x = mScreenWidth / 2 - mConfig.wings2.imageWidth / 2;
        mConfig.wings2.y = (mScreenHeight / 2) - (mConfig.wings2.imageHeight / 2) + sMarginBottom;

        // level 的图片来说 , 需要从更换后的参数里面, 获取对应的level ;
        mConfig.level.imageWidth = DisplayUtil.DpToPx(mConfig.level.imageWidth);
        mConfig.level.imageHeight = DisplayUtil.DpToPx(mConfig.level.imageHeight);
        mConfig.level.x = mScreenWidth / 2 - mConfig.level.imageWidth / 2;
        mConfig.level.y = (mScreenHeight / 2) - (mConfig.level.imageHeight / 2) - DisplayUtil.DpToPx(30);
    }

    private Bitmap add2Bitmap(Bitmap title, Bitmap header, String mText) {
        Bitmap result = null;
        if (GdxBitmapUtil.isBitmapNull(title) || GdxBitmapUtil.isBitmapNull(header)) return result;

        Context appContext = DormeMexManager.INSTANCE.getApplicationContext();
        if (appContext == null || appContext.getResources() == null) {
            throw new IllegalArgumentException("application or getResource is null !! ");
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(mConfig.nicknameSize);
        paint.setShadowLayer(1, 0, 1, Color.DKGRAY);
        int number = paint.breakText(mText, true, mConfig.nicknameWidth, null);
        if (number < mText.length()) {
            mText = mText.substring(0, number) + "...";
        }
        Rect rect = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), rect);

        int bitmapW = Math.max(title.getWidth(), header.getWidth());
        int bitmapH = title.getHeight() + header.getHeight() + rect.height() + DisplayUtil.DpToPx(18);
        result = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(title, bitmapW / 2 - title.getWidth() / 2, 0, null);
        canvas.drawBitmap(header, bitmapW / 2 - header.getWidth() / 2, title.getHeight() - DisplayUtil.DpToPx(8), null);
        canvas.drawText(mText, bitmapW / 2 - rect.width() / 2, title.getHeight() + header.getHeight() + DisplayUtil.DpToPx(8), paint);
        return result;
    }

    /**
     * 绘制一个标题在headerBitmap的下面 ,
     */
    private Bitmap addTextBelow(Bitmap title, String mText,int paddingTop) {
        if (GdxBitmapUtil.isBitmapNull(title)) return null;

        Context appContext = DormeMexManager.INSTANCE.getApplicationContext();
        if (appContext == null || appContext.getResources() == null) {
            throw new IllegalArgumentException("application or getResource is null !! ");
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(mConfig.nicknameSize);
        paint.setShadowLayer(1, 0, 1, Color.DKGRAY);

        // breakText counts how many characters fit in nicknameWidth. If fewer than all fit, the
        // name is cut there and "..." is appended; for example, a 12-character name of which 9 fit
        // becomes those 9 plus "...".
        int number = paint.breakText(mText, true, mConfig.nicknameWidth, null);
        if (number < mText.length()) {
            mText = mText.substring(0, number) + "...";
        }

        Rect rect = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), rect);
        // The output is as wide as the wider of the image and the text, and the image is centred
        // in it.
        int bitmapW = Math.max(title.getWidth(), rect.width());
        // The height is the image plus the text plus (paddingTop + 3) dp. With paddingTop 8 that
        // adds 11 dp, leaving 3 dp under the text baseline.
        int bitmapH = title.getHeight() + rect.height() + DisplayUtil.DpToPx(paddingTop + 3);
        Bitmap result = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(title, bitmapW / 2 - title.getWidth() / 2, 0, null);
        // drawText's y is the baseline, so the text top lands about paddingTop dp below the image.
        canvas.drawText(mText, bitmapW / 2 - rect.width() / 2, title.getHeight() + rect.height() + DisplayUtil.DpToPx(paddingTop), paint);
        return result;
    }

    /**
     * 绘制一个标题在headerBitmap的中间 ,
     */
    private Bitmap addTextCentred(Bitmap title, String mText) {

        if (GdxBitmapUtil.isBitmapNull(title)) return null;

        Context appContext = DormeMexManager.INSTANCE.getApplicationContext();
        if (appContext == null || appContext.getResources() == null) {
            throw new IllegalArgumentException("application or getResource is null !! ");
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(mConfig.nicknameSize);
        paint.setShadowLayer(1, 0, 1, Color.DKGRAY);

        // Truncation is applied to the name alone. The fixed words added after it are not counted,
        // so the final line can be wider than nicknameWidth.
        int number = paint.breakText(mText, true, mConfig.nicknameWidth, null);
        if (number < mText.length()) {
            mText = mText.substring(0, number) + "...";
        }

        mText = "去 " + mText + " 的直播间膜拜 >";
        Rect rect = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), rect);
        // The result keeps the banner image's size exactly; text wider than the banner is clipped
        // by the canvas.
        int bitmapW = title.getWidth();
        int bitmapH = title.getHeight();
        Bitmap result = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(title, bitmapW / 2 - title.getWidth() / 2, 0, null);
        // A baseline at half of (banner height + text height) centres the text box vertically; for
        // example, a 75 px banner with 30 px text gets a baseline at 52.
        canvas.drawText(mText, bitmapW / 2 - rect.width() / 2, (title.getHeight() + rect.height()) / 2, paint);
        return result;
    }

    @Override
     public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // curReqGif doubles as the on/off switch: it is cleared at the end, on failure, and when
        // the config is invalid.
        if (GiftManager.getInstance().curReqGif == null) {
            return;
        }
        mStateTime += Gdx.graphics.getDeltaTime();
        // Whenever the request's giftCount is positive, that amount is subtracted through
        // modifyDisplayGiftCount.
        if(GiftManager.getInstance().curReqGif.giftCount>0){
            long count = GiftManager.getInstance().curReqGif.giftCount;
            GiftManager.getInstance().modifyDisplayGiftCount(-count); //更新 礼物队列中的显示次数.
        }
        // mStateTime is never negative, so the dim layer and the background go on stage on the
        // first active frame. The dim layer has no action and stays fully visible until removed.
        if (mStateTime >= 0 && !mBGActor.isRunning()) {
            mStage.addActor(mBGActor);
        }

        if (mStateTime >= 0 && !mBackgroundActor.isRunning()) {
            // fadeIn(0) snaps alpha to 1, so the following fadeIn steps only hold. The background
            // shows fully for 0.8 + 5.2 = 6.0 s, then fades out over 0.8 s, reaching 0 at 6.8 s.
            mBackgroundActor.setAlphaAction(0.8f, 5.2f, 0.8f);
            mStage.addActor(mBackgroundActor);
        }

        // Added at 1.8 s, starshine holds for 0.7 + 3.5 s and fades over 0.8 s, so it also ends at
        // 6.8 s.
        if (mStateTime >= 1.8 && !mStarshineActor.isRunning()) {
            mStarshineActor.setAlphaAction(0.7f, 3.5f, 0.8f);
            doChildAnim(mStarshineActor);
        }

        // wings1 holds for 2.6 s and is then hidden at once by fadeOut(0), so it is visible from
        // 0.2 s to 2.8 s.
        if (mStateTime >= 0.2 && !mWings1Actor.isRunning()) {
            mWings1Actor.setAlphaOutAction(2.6f, 0f);
            doChildAnim(mWings1Actor);
        }


        if (mStateTime >= 0.2 && !mWings2Actor.isRunning()) {
            // wings2's frames start drawing only 2.5 s after it is added, at 2.7 s. Its
            // fadeIn(5.8) starts from alpha 1, so it is a hold; the actor then rises 15 dp while
            // fading over 0.8 s, ending at 6.8 s.
            mWings2Actor.setStarPlayTime(2.5f);
            mWings2Actor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(5.8f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0f, DisplayUtil.DpToPx( 15), 0.8f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.8f))));
            doChildAnim(mWings2Actor);
        }

        // The info actor holds for 0 + 0.3 + 5.2 = 5.5 s from 0.5 s, then rises 15 dp while fading
        // out, ending at 6.8 s.
        if (mStateTime >= 0.5 && !mInfoActor.isRunning()) {
            mInfoActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.3f), com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(5.2f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0f, DisplayUtil.DpToPx(15), 0.8f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.8f))));
            mStage.addActor(mInfoActor);
        }

        if (mStateTime >= 0.3 && !mLevelActor.isRunning()) {
            // Pop-in: the badge starts at 3× scale and 0.2 alpha, shrinks to 0.85 at full alpha in
            // 0.2 s, then settles to 1.0 in 0.3 s. It holds for 5.2 s and fades over 0.8 s, 6.5 s
            // in all from 0.3 s. Scaling is about the centre, since ImgActor draws with its origin
            // at half its size.
            ScaleToAction scale1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(3f, 3f, 0f);
            ScaleToAction scale2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.85f, 0.85f, 0.2f);
            ScaleToAction scale3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.0f, 1.0f, 0.3f);
            AlphaAction alpha1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.2f, 0);
            AlphaAction alpha2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.2f);
            AlphaAction alpha3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(5.2f);
            AlphaAction alpha4 =  com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.8f) ;
            mLevelActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(scale1,alpha1),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(scale2,alpha2),scale3,alpha3,alpha4));
            mStage.addActor(mLevelActor);
        }

        if (mStateTime >= 0.5 && !mWorshipActor.isRunning()) {
            // The worship banner, added at 0.5 s, holds for 5.5 s and fades over 0.8 s, ending at
            // 6.8 s.
            mWorshipActor.setAlphaAction(0.3f, 5.2f, 0.8f);
            mStage.addActor(mWorshipActor);
        }

        if (mStateTime >= 0.5 && !mBurstActor.isRunning()) {
            doChildAnim(mBurstActor);
        }

        // Three star-up bursts are staggered 2 s apart, at 1, 3 and 5 s.
        if (mStateTime >= 1.0f && !mStarupActor1.isRunning()) {
            doChildAnim(mStarupActor1);
        }

        if (mStateTime >= 3.0f && !mStarupActor2.isRunning()) {
            doChildAnim(mStarupActor2);
        }

        if (mStateTime >= 5.0f && !mStarupActor3.isRunning()) {
            doChildAnim(mStarupActor3);
        }

        // imageDuration from the config decides when everything is removed, whether or not the
        // actions have finished.
        if (mStateTime >= mConfig.imageDuration) {
            mBurstActor.remove();
            mStarshineActor.remove();
            mStarupActor1.remove();
            mStarupActor2.remove();
            mStarupActor3.remove();
            mInfoActor.remove();
            mWings1Actor.remove();
            mWings2Actor.remove();
            mLevelActor.remove();
            mWorshipActor.remove();
            mBackgroundActor.remove();
            mBGActor.remove();

            // Nulling curReqGif makes later draw calls return at the top, so the triggers above do
            // not add the removed actors again while it stays null.
            GiftManager.getInstance().curReqGif = null;
            onAnimEnd();
        }
    }

    /**
     * CommonActor keeps its layout position in its own x and y fields. This copies them into the
     * Actor position that draw and moveBy use, so each time the actor is added it starts from its
     * layout spot.
     */
    private void doChildAnim(CommonActor actor) {
        actor.setPosition(actor.getXPosition(), actor.getYPosition());
        mStage.addActor(actor);
    }

    /**
     * mStage.clear() removes every actor on the stage, not only this animation's. mStateTime
     * resets to 0 so a reused instance restarts its timeline. The textures built from bitmaps (head,
     * dim layer, worship text) are disposed of; those from GdxTextrueCache stay with the cache.
     */
    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            mStage.clear();
        }
        if (mBGActor != null) {
            disposeRegion(mBGActor.textureRegion);
        }
        if (mWorshipActor != null) {
            disposeRegion(mWorshipActor.textureRegion);
        }
        disposeRegion(mStarTextureRegion);
        mStarupActor1 = null;
        mStarupActor2 = null;
        mStarupActor3 = null;
        mStarshineActor = null;
        mBurstActor = null;
        mInfoActor = null;
        mWings1Actor = null;
        mWings2Actor = null;
        mWorshipActor = null;
        mStateTime = 0;
        mStarTextureRegion = null;
        mLevelActor = null;
        mBackgroundActor = null;
        mBGActor = null;
    }

    /**
     * Static image actor whose drawn size is fixed at construction.
     */
    private class ImgActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        private TextureRegion textureRegion;
        /**
         * Swapping textureRegion later keeps this size, so a replacement region is drawn stretched
         * to the first region's dimensions.
         */
        private int mWidth;
        private int mHeight;
        /**
         * Becomes true on the first draw and false on remove. The timeline in the outer draw
         * treats the actor as started only once it has been drawn.
         */
        private boolean isRunning; //是否运行中

        public boolean isRunning() {
            return isRunning;
        }

        public ImgActor(TextureRegion textureRegion, int imageWidth, int imageHeight, int x, int y) {
            this.textureRegion = textureRegion;
            mWidth = imageWidth;
            mHeight = imageHeight;
            setPosition(x, y);
        }

        /**
         * Because fadeIn(0) sets alpha to 1 first, the fadeIn(inDuration) and
         * fadeIn(continueDuration) steps only hold. The visible effect is full alpha for
         * inDuration + continueDuration, then a fade out over outDuration.
         */
        private void setAlphaAction(float inDuration, float continueDuration, float outDuration) {
            addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(inDuration),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(continueDuration),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(outDuration)));
        }

        /**
         * Starting from the default alpha of 1, this holds for continueDuration and then fades
         * over outDuration; an outDuration of 0 hides the actor at once.
         */
        private void setAlphaOutAction(float continueDuration, float outDuration) {
            addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(continueDuration),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(outDuration)));
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            isRunning = true;
            com.badlogic.gdx.graphics.Color color = getColor();
            // The batch colour carries the actor's alpha times parentAlpha, which is how the alpha
            // actions become visible.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            if (textureRegion != null) {
                batch.draw(textureRegion, getX(), getY(), mWidth / 2, mHeight / 2, mWidth, mHeight, getScaleX(), getScaleY(), getRotation());
            }
        }

        @Override
        public boolean remove() {
            isRunning = false;
            return super.remove();
        }

    }

    /**
     * Frame-animation actor. It plays animation by its own clock, which advances only on frames
     * where it is drawn.
     */
    private class CommonActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        private boolean isRunning;
        private boolean isLoop;
        protected int imageWidth;
        protected int imageHeight;
        /**
         * These hold the layout position and are separate from the Actor position; doChildAnim
         * copies them over.
         */
        protected int x;
        protected int y;
        /**
         * Seconds since this actor's first draw. It is never reset here, so an actor that is
         * removed and re-added continues from where it stopped.
         */
        protected float stateTime;
        protected Animation<TextureRegion> animation;
        /**
         * Delay in seconds on this actor's clock before frames are drawn.
         */
        private float starPlayTime = 0f;

        public CommonActor(int imageWidth, int imageHeight, int x, int y, Animation<TextureRegion> animation) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.x = x;
            this.y = y;
            this.animation = animation;
        }

        public boolean isRunning() {
            return isRunning;
        }

        public void setRunning(boolean running) {
            isRunning = running;
        }

        public boolean isLoop() {
            return isLoop;
        }

        public void setLoop(boolean loop) {
            isLoop = loop;
        }

        private void setAlphaAction(float inDuration, float continueDuration, float outDuration) {
            addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(inDuration),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(continueDuration),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(outDuration)));
        }

        private void setAlphaOutAction(float continueDuration, float outDuration) {
            addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(continueDuration),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(outDuration)));
        }

        public float getXPosition() {
            return x;
        }

        public float getYPosition() {
            return y;
        }

        public void setStarPlayTime(float starPlayTime) {
            this.starPlayTime = starPlayTime;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            isRunning = true;
            com.badlogic.gdx.graphics.Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            // The clock advances before the null check, so it keeps counting even for an actor
            // without frames.
            stateTime += Gdx.graphics.getDeltaTime();
            if (animation == null) {
                return;
            }
            // The key frame is picked from the full stateTime, not from time since starPlayTime. A
            // looping clip shown after a 2.5 s delay therefore appears already 2.5 s into its
            // cycle.
            TextureRegion keyFrame = animation.getKeyFrame(stateTime, isLoop);
            // Until stateTime reaches starPlayTime nothing is drawn, although isRunning is already
            // true.
            if (stateTime >= starPlayTime) {
                batch.draw(keyFrame, getX(), getY(), imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
            }
        }

        @Override
        public boolean remove() {
            isRunning = false;
            return super.remove();
        }
    }
}
