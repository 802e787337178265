/*
 * Plays a timed upgrade-gift effect on a libGDX stage. setConfig reads a per-gift JSON config from
 * the unpacked resource folder and converts its dp sizes to screen pixels. It then builds a
 * looping frame animation, three static image actors and a head image with the nickname and two
 * text lines drawn under it. The receiver's portrait is loaded on the shared executor and swapped
 * in on the render thread through Gdx.app.postRunnable. Each draw advances mStateTime, starts each
 * child's fade or move sequence once its start time passes, and removes the children once
 * imageDuration is reached; clear disposes the head texture and resets state.
 */
package com.zaltatro.dormemex.core.actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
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
import com.zaltatro.dormemex.core.config.UpgradeSmallConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

/**
 * 升级礼物小礼物动效
 */
public class UpgradeSmallAnimType extends BaseActor {

    /**
     * Stage that receives this actor and every child actor; doAnim adds children to it directly,
     * and clear() empties it completely.
     */
    private Stage mStage;

    /**
     * Screen size is read once in the constructor; setupConfig stretches background and star to
     * this width and centres each image vertically against the height.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private CommonActor mStarActor;
    private ImgActor mBackgroundActor;
    private ImgActor mLightActor;
    private ImgActor mHeadInfoActor;
    private ImgActor mHeadBoxActor;

    /**
     * Parsed per gift; setupConfig overwrites its fields in place with pixel values, and every
     * later reader uses those converted values.
     */
    private UpgradeSmallConfig mConfig;
    /**
     * Seconds accumulated from frame deltas in draw; child start thresholds (0 and 0.6) and the
     * end at imageDuration are compared against it; clear resets it to 0.
     */
    private float mStateTime;

    /**
     * Owns its texture: the portrait swap disposes the previous texture before replacing it, and
     * clear disposes the current one.
     */
    private TextureRegion mHeadTextureRegion;
    private long mLoadResDuration;

    /**
     * Vertical offset added to every centred y in setupConfig; at 0 each image is centred exactly.
     */
    private int sMarginBottom = 0;

    /**
     * Gdx.graphics must already exist here, since the screen size is read immediately.
     */
    public UpgradeSmallAnimType(Stage stage) {
        mStage = stage;
        mScreenWidth = Gdx.graphics.getWidth();
        mScreenHeight = Gdx.graphics.getHeight();
    }

    @Override
    public void setConfig(final ReqGift req) {
        super.setConfig(req);

        // Without the Gdx app or the shared executor nothing can be loaded or posted, so this
        // returns without any success or failure callback.
        if (Gdx.app == null || LibGDXStage.sExecutorService == null) {
            return;
        }

        mLoadResDuration = SystemClock.uptimeMillis();

        // item is read after super.setConfig(req); if it or the request is missing, the current
        // request is cleared and a config failure reported.
        if (item == null || req == null) {
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }

        // The config file name, like every frame and image file below, passes through
        // changeResName before use.
        String resLocalPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
        String resLocalPathConfig = resLocalPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");
        String resConfigJson = FileUtils2.reader(resLocalPathConfig);
        mConfig = JsonUtil.parse(resConfigJson, UpgradeSmallConfig.class);

        // All four image sections are required; on any missing one the gift's downloaded resources
        // are removed by id, the current request is cleared and a parse failure is reported.
        if (mConfig == null || mConfig.star == null || mConfig.background == null ||
                mConfig.light == null || mConfig.headbox == null) {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return;
        }

        try {
            // Must run before getDefaultHead and addBitmapText, which both read the
            // pixel-converted header and nickname values.
            setupConfig();
            // req.args[0..2] are the nickname and the two text lines; with fewer than three
            // entries this throws and ends in the catch below.
            Bitmap starBitmap = addBitmapText(getDefaultHead(), req.args[0], req.args[1], req.args[2]);
            mHeadTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(starBitmap));
            //加载用户头像
            LibGDXStage.sExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The portrait is only fetched when a load callback is registered; otherwise
                    // the default head image stays for the whole effect.
                    if (GdxLoadBitmapManager.getInstance().getLoadBitmapCallback() != null) {
                        GdxLoadBitmapBean[] bitmapBean = {new GdxLoadBitmapBean(
                                req.receiveUserLogo, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight
                        )};
                        Bitmap[] headerBitmapResult = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(bitmapBean);
                        // A failed portrait load leaves the default head in place.
                        if (!GdxBitmapUtil.isBitmapNull(headerBitmapResult[0])) {
                            final Bitmap headBitmap = GdxBitmapUtil.scaleBitmap(headerBitmapResult[0],
                                    mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
                            // The portrait is cut to a circle whose diameter is its shorter side,
                            // e.g. a 120x110 px bitmap gives 110.
                            final Bitmap starBitmap = addBitmapText(
                                    GdxBitmapUtil.createCircleImage(headBitmap, Math.min(headBitmap.getWidth(), headBitmap.getHeight()), 0),
                                    req.args[0], req.args[1], req.args[2]);
                            // The texture is created inside postRunnable because libGDX textures
                            // must be made on the render thread.
                            if (Gdx.app != null) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!GdxBitmapUtil.isBitmapNull(starBitmap)) {
                                            // Disposing the previous head texture here keeps only
                                            // one head texture alive per effect.
                                            if (mHeadTextureRegion != null) {
                                                mHeadTextureRegion.getTexture().dispose();
                                            }
                                            mHeadTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(starBitmap));
                                            // The replacement actor starts with isRunning false
                                            // and is not added here, so the next draw past 0.6 s
                                            // gives it a fresh fade and move sequence and adds it
                                            // to the stage.
                                            if (mHeadInfoActor != null) {
                                                mHeadInfoActor.remove();
                                            }
                                            // Centred horizontally by its own width and placed 7
                                            // dp from the headbox's y.
                                            mHeadInfoActor = new ImgActor(mHeadTextureRegion, mHeadTextureRegion.getRegionWidth(), mHeadTextureRegion.getRegionHeight(),
                                                    mScreenWidth / 2 - mHeadTextureRegion.getRegionWidth() / 2, mConfig.headbox.y + DisplayUtil.DpToPx(7));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // Runs after the portrait task is queued, so the head actor built here uses the
            // default head unless the swap above has already happened.
            createActor(resLocalPath);

            // From here mLoadResDuration is the elapsed load time in milliseconds rather than a
            // timestamp.
            mLoadResDuration = SystemClock.uptimeMillis() - mLoadResDuration;

            // When loading took more than 200 ms, adding to the stage is
            // delayed by that same duration on the executor and then posted through Gdx.app. Faster
            // loads add the actor and report success at once.
            if (mLoadResDuration > 200) {
                LibGDXStage.sExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The wait happens on the executor, so the calling thread is not
                            // blocked; a 350 ms load waits another 350 ms before posting.
                            Thread.sleep(mLoadResDuration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (Gdx.app != null) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Adding this actor to the stage is what starts draw and with
                                    // it the whole timeline.
                                    mStage.addActor(UpgradeSmallAnimType.this);
                                    onSuccess();
                                }
                            });
                        }
                    }
                });
            } else {
                //加载完礼物资源图片后再更新舞台
                mStage.addActor(this);
                // Fast path: the actor is added synchronously on the calling thread.
                onSuccess();
            }
        } catch (Exception e) {
            // Any exception from setup, image loading or text drawing removes the gift's
            // resources, clears the request and reports a load failure; an already queued portrait
            // task still runs.
            e.printStackTrace();
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }

    /**
     * Example for background: if it converts to 750x400 px on a 1080 px wide screen, the height
     * becomes (int)(400 / 750f * 1080) = 576, the width 1080, x = 0 and y = screenHeight / 2 -
     * 288.
     */
    private void setupConfig() {
        // The header size is fixed at 40 dp, whatever the config holds.
        mConfig.headerPortraitHeight = DisplayUtil.DpToPx(40);
        mConfig.headerPortraitWidth = DisplayUtil.DpToPx(40);
        mConfig.nicknameWidth = DisplayUtil.DpToPx(mConfig.nicknameWidth);
        mConfig.nicknameSize = DisplayUtil.DpToPx(mConfig.nicknameSize);

        mConfig.background.imageWidth = DisplayUtil.DpToPx(mConfig.background.imageWidth);
        mConfig.background.imageHeight = DisplayUtil.DpToPx(mConfig.background.imageHeight);
        mConfig.background.imageHeight = (int) (mConfig.background.imageHeight / (float) mConfig.background.imageWidth * mScreenWidth);
        mConfig.background.imageWidth = mScreenWidth;
        mConfig.background.x = mScreenWidth / 2 - mConfig.background.imageWidth / 2;
        mConfig.background.y = mScreenHeight / 2 - mConfig.background.imageHeight / 2 + sMarginBottom;

        // The star animation is scaled the same way as the background, keeping its aspect ratio at
        // full screen width.
        mConfig.star.imageWidth = DisplayUtil.DpToPx(mConfig.star.imageWidth);
        mConfig.star.imageHeight = DisplayUtil.DpToPx(mConfig.star.imageHeight);
        mConfig.star.imageHeight = (int) (mConfig.star.imageHeight / (float) mConfig.star.imageWidth * mScreenWidth);
        mConfig.star.imageWidth = mScreenWidth;
        mConfig.star.x = mScreenWidth / 2 - mConfig.star.imageWidth / 2;
        mConfig.star.y = mScreenHeight / 2 - mConfig.star.imageHeight / 2 + sMarginBottom;

        // The light keeps its converted size instead of being stretched, and sits 10.5 dp higher
        // than the plain centred position.
        mConfig.light.imageWidth = DisplayUtil.DpToPx(mConfig.light.imageWidth);
        mConfig.light.imageHeight = DisplayUtil.DpToPx(mConfig.light.imageHeight);
        mConfig.light.x = mScreenWidth / 2 - mConfig.light.imageWidth / 2;
        mConfig.light.y = mScreenHeight / 2 - mConfig.light.imageHeight / 2 + sMarginBottom + DisplayUtil.DpToPx(10.5f);

        // The headbox is also unstretched; its y is the base for the head actor's position and for
        // the 11 dp rise in draw.
        mConfig.headbox.imageWidth = DisplayUtil.DpToPx(mConfig.headbox.imageWidth);
        mConfig.headbox.imageHeight = DisplayUtil.DpToPx(mConfig.headbox.imageHeight);
        mConfig.headbox.x = mScreenWidth / 2 - mConfig.headbox.imageWidth / 2;
        mConfig.headbox.y = mScreenHeight / 2 - mConfig.headbox.imageHeight / 2 + sMarginBottom;
    }

    /**
     * 加载本地结果图片兼容头像图片异常
     */
    private Bitmap getDefaultHead() {
        // Scales the bundled default head drawable to the header size, so setupConfig must already
        // have run.
        return GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(),
                R.drawable.fx_pk_result_default_headicon, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight);
    }


    /**
     * 创建静态图片跟gif动效Actor
     *
     * @param resPath 资源解压后的绝对路径
     */
    private void createActor(String resPath) {
        //gif
        int starW = mConfig.star.imageWidth;
        // If any frame file is missing createAnim returns null; the CommonActor then advances time
        // and counts as running but draws nothing.
        int starH = mConfig.star.imageHeight;
        int starX = mConfig.star.x;
        int starY = mConfig.star.y;
        Animation<TextureRegion> animation = createAnim(resPath, mConfig.star.frameCount, mConfig.star.frameDirName, mConfig.star.framerate);
        mStarActor = new CommonActor(starW, starH, starX, starY, animation);
        mStarActor.setLoop(true);

        //背景静态图片
        TextureRegion bgTextureRegion = getConfigTextureRegion(resPath, "background");
        int backgroundW = mConfig.background.imageWidth;
        int backgroundH = mConfig.background.imageHeight;
        int backgroundX = mConfig.background.x;
        int backgroundY = mConfig.background.y;
        mBackgroundActor = new ImgActor(bgTextureRegion, backgroundW, backgroundH, backgroundX, backgroundY);

        //光圈图片
        TextureRegion lightTextureRegion = getConfigTextureRegion(resPath, "light");
        int lightW = mConfig.light.imageWidth;
        int lightH = mConfig.light.imageHeight;
        int lightX = mConfig.light.x;
        int lightY = mConfig.light.y;
        mLightActor = new ImgActor(lightTextureRegion, lightW, lightH, lightX, lightY);

        //头像框图片
        TextureRegion headBoxTextureRegion = getConfigTextureRegion(resPath, "headbox");
        int headboxW = mConfig.headbox.imageWidth;
        int headboxH = mConfig.headbox.imageHeight;
        int headboxX = mConfig.headbox.x;
        int headboxY = mConfig.headbox.y;
        mHeadBoxActor = new ImgActor(headBoxTextureRegion, headboxW, headboxH, headboxX, headboxY);

        //头像图片
        if (mHeadTextureRegion != null) {
            // Only built when a head region exists; a null region from addBitmapText leaves no
            // head actor.
            mHeadInfoActor = new ImgActor(mHeadTextureRegion,mHeadTextureRegion.getRegionWidth(),mHeadTextureRegion.getRegionHeight(),
                    mScreenWidth / 2 - mHeadTextureRegion.getRegionWidth() / 2, mConfig.headbox.y + DisplayUtil.DpToPx(7));
        }
    }

    /**
     * gif资源动画
     *
     * @param resPath       资源解压后的绝对路径
     * @param frameCount    动态图总帧数
     * @param fromDirectory 帧图片所在的文件夹
     * @param framerate     timeline-每帧停留时长
     * @return 任一帧图片缺失时返回null
     */
    private Animation<TextureRegion> createAnim(String resPath, int frameCount, String fromDirectory, float framerate) {
        // Frames are read as 1.png through frameCount.png; with frameCount 3 that is 1.png, 2.png
        // and 3.png, each shown for framerate seconds.
        Array<TextureRegion> animTexList = new Array<TextureRegion>();
        String frameDir = resPath + File.separator + fromDirectory;
        String item;
        for (int i = 1; i <= frameCount; i++) {
            item = frameDir + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
            if (FileUtils2.isFileExist(item)) {
                // Textures come from the shared GdxTextrueCache, and nothing in this actor
                // disposes them.
                animTexList.add(new TextureRegion(GdxTextrueCache.getInstance().get(item)));
            } else {
                return null;
            }
        }
        return new Animation<TextureRegion>(framerate, animTexList);
    }


    /**
     * 生成新头像，头像下方绘制昵称及并排的两段文字，动效里显示头像的时候，使用新头像即可。
     */
    private Bitmap addBitmapText(Bitmap bitmap, String nick, String text1, String text2) {
        // Returns null when the bitmap is missing or any of the three texts is empty.
        if (GdxBitmapUtil.isBitmapNull(bitmap) || TextUtils.isEmpty(nick) || TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
            return null;
        }
        if (DormeMexManager.INSTANCE.getApplicationContext() == null || DormeMexManager.INSTANCE.getApplicationContext().getResources() == null) {
            // Inside setConfig this exception is caught and reported as a load failure.
            throw new IllegalArgumentException("application or getResource is null !! ");
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The nickname is cut against nicknameWidth at the nickname text size.
        paint.setTextSize(mConfig.nicknameSize);
        // breakText counts how many leading characters fit nicknameWidth; for a 20-character
        // nickname where 12 fit, the result is the first 12 characters plus "...".
        int length = paint.breakText(nick, true, mConfig.nicknameWidth, null);
        if (length < nick.length()) {
            String cutName = nick.substring(0, length);
            nick = cutName + "...";
        }
        // Bounds are measured after truncation, so the layout uses the shortened nickname.
        Rect nickRect = new Rect();
        paint.setTextSize(mConfig.nicknameSize);
        paint.getTextBounds(nick, 0, nick.length(), nickRect);

        Rect text1Rect = new Rect();
        paint.setTextSize(DisplayUtil.DpToPx(12));
        paint.getTextBounds(text1, 0, text1.length(), text1Rect);

        Rect text2Rect = new Rect();
        paint.setTextSize(DisplayUtil.DpToPx(12));
        paint.getTextBounds(text2, 0, text2.length(), text2Rect);


        // The width fits the wider of the nickname and the text row; the height adds image,
        // nickname and text1 heights plus 26 dp of spacing, and text2's height is not counted.
        int width = Math.max(nickRect.width(), text1Rect.width() + text2Rect.width() + DisplayUtil.DpToPx(10));
        int height = bitmap.getHeight() + nickRect.height() + text1Rect.height() + DisplayUtil.DpToPx(26);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // The head image is drawn centred at the top of the new bitmap.
        canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, 0, null);

        // The nickname baseline sits 13 dp plus its own height below the image.
        paint.setColor(Color.BLACK);
        paint.setTextSize(mConfig.nicknameSize);
        //nick
        canvas.drawText(nick, width / 2 - nickRect.width() / 2, bitmap.getHeight() + nickRect.height() + DisplayUtil.DpToPx(13), paint);

        paint.setColor(Color.parseColor("#666666"));
        paint.setTextSize(DisplayUtil.DpToPx(12));
        // text1 and text2 form one row of width text1 + text2 + 5 dp centred in the bitmap; with
        // width 200, text1 60, text2 40 and a 10 px gap, text1 starts at x 45 and ends at 105.
        canvas.drawText(text1, width / 2 - (text1Rect.width() + text2Rect.width() + DisplayUtil.DpToPx(5)) / 2,
                bitmap.getHeight() + DisplayUtil.DpToPx(21) + nickRect.height() + text1Rect.height(), paint);

        // text2 is right-aligned to the same row and baseline; in the example it starts at 100 +
        // 55 - 40 = 115, leaving the 10 px gap.
        paint.setColor(Color.parseColor("#FFB111"));
        paint.setTextSize(DisplayUtil.DpToPx(12));
        canvas.drawText(text2, width / 2 + ((text1Rect.width() + text2Rect.width() + DisplayUtil.DpToPx(5)) / 2 - text2Rect.width()),
                bitmap.getHeight() + DisplayUtil.DpToPx(21) + nickRect.height() + text1Rect.height(), paint);

        return newBitmap;
    }

    /**
     * 配置中的静态图片
     *
     * @param resPath       资源解压后的绝对路径
     * @param fromDirectory 配置文件中图片所在的文件夹
     */
    private TextureRegion getConfigTextureRegion(String resPath, String fromDirectory) {
        // Only the first frame file, 1.png, of each static image folder is used.
        String item = resPath + File.separator + fromDirectory + File.separator + GifConfig.INSTANCE.changeResName("1.png");
        if (FileUtils2.isFileExist(item)) {
            return new TextureRegion(GdxTextrueCache.getInstance().get(item));
        } else {
            return null;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Once curReqGif is null, after the end of the timeline or a failure, this stops advancing
        // time and starting animations.
        if (GiftManager.getInstance().curReqGif == null) {
            return;
        }
        mStateTime += Gdx.graphics.getDeltaTime();

        // On each frame where the request's giftCount is positive, that count is passed negated to
        // modifyDisplayGiftCount.
        if (GiftManager.getInstance().curReqGif.giftCount > 0) {
            long giftCount = GiftManager.getInstance().curReqGif.giftCount;
            GiftManager.getInstance().modifyDisplayGiftCount(-giftCount);
        }
        //背景
        if (mBackgroundActor != null && mStateTime >= 0 && !mBackgroundActor.isRunning()) {
            AlphaAction alphaFrom = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0f);
            AlphaAction alphaTo = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.6f);
            AlphaAction delay = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 5.7f);
            AlphaAction alpha = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0.5f);
            doAnim(mBackgroundActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaFrom, alphaTo, delay, alpha));
        }

        //星星
        if (mStarActor != null && mStateTime >= 0.6 && !mStarActor.isRunning()) {
            AlphaAction alphaStart = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.0f);
            AlphaAction alphaEnd = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.8f);
            AlphaAction delay = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(3.7f);
            AlphaAction alphaEnd2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(1.2f);
            doAnim(mStarActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaStart, alphaEnd, delay, alphaEnd2));
        }

        //光圈
        if (mLightActor != null && mStateTime >= 0.6 && !mLightActor.isRunning()) {
            AlphaAction alphaStart = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.0f);
            AlphaAction alphaEnd = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(1.2f);
            AlphaAction alphaStart2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.2f);
            AlphaAction delay = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.5f, 0.5f);
            AlphaAction delay2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.5f);
            RepeatAction repeat = com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(3, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(delay, delay2));
            AlphaAction alphaEnd2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(1.2f);
            doAnim(mLightActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaStart, alphaEnd, alphaStart2, repeat, alphaEnd2));
        }

        //头像框
        if (mHeadBoxActor != null && mStateTime >= 0.6 && !mHeadBoxActor.isRunning()) {
            AlphaAction alphaStart = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.0f);
            AlphaAction alphaEnd = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.5f);
            AlphaAction delay = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(5.2f);
            AlphaAction alphaEnd2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.5f);
            MoveToAction moveByAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(mHeadBoxActor.getX(), mHeadBoxActor.getY() + DisplayUtil.DpToPx(11), 0.5f);
            doAnim(mHeadBoxActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaStart, com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(alphaEnd, moveByAction), delay, alphaEnd2));
        }

        //头像
        if (mHeadInfoActor != null && mStateTime >= 0.6 && !mHeadInfoActor.isRunning()) {
            AlphaAction alphaStart = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.0f);
            AlphaAction alphaEnd = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.5f);
            AlphaAction delay = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(5.2f);
            AlphaAction alphaEnd2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.5f);
            MoveToAction moveByAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(mHeadInfoActor.getX(), mHeadInfoActor.getY() + DisplayUtil.DpToPx(11), 0.5f);
            doAnim(mHeadInfoActor, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaStart, com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(alphaEnd, moveByAction), delay, alphaEnd2));
        }

        // Removing the children resets their isRunning through the remove overrides, and clearing
        // curReqGif makes later draws return early; this actor itself stays on the stage.
        if (mStateTime >= mConfig.imageDuration) {
            mStarActor.remove();
            mBackgroundActor.remove();
            mLightActor.remove();
            mHeadInfoActor.remove();
            mHeadBoxActor.remove();
            GiftManager.getInstance().curReqGif = null;
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            mStage.clear();
        }

        mStateTime = 0;
        mStarActor = null;
        mBackgroundActor = null;
        mLightActor = null;
        if (mHeadTextureRegion != null) {
            mHeadTextureRegion.getTexture().dispose();
        }
        mHeadTextureRegion = null;
        mHeadInfoActor = null;
        mHeadBoxActor = null;
    }

    /**
     * Adds the actor to the stage after attaching the action; a null action only adds the actor.
     */
    private void doAnim(com.badlogic.gdx.scenes.scene2d.Actor actor, com.badlogic.gdx.scenes.scene2d.Action action) {
        if (actor != null) {
            if (action != null) {
                actor.addAction(action);
            }
            mStage.addActor(actor);
        }
    }


    /**
     * Draws its region at the size given at construction rather than the actor's own width and
     * height; isRunning is true from its first draw until remove.
     */
    private class ImgActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        private TextureRegion textureRegion;
        private int mWidth;
        private int mHeight;

        public boolean isRunning() {
            return isRunning;
        }

        private boolean isRunning;

        public ImgActor(TextureRegion textureRegion, int imageWidth, int imageHeight, int x, int y) {
            this.textureRegion = textureRegion;
            mWidth = imageWidth;
            mHeight = imageHeight;
            setPosition(x, y);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            isRunning = true;
            com.badlogic.gdx.graphics.Color color = getColor();
            //设置aplha值，主要用于渐变动画
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            // A null region still marks the actor as running but draws nothing.
            if (textureRegion == null) {
                return;
            }
            // The origin is the image centre, computed with integer division, so scale and
            // rotation pivot there.
            batch.draw(textureRegion, getX(), getY(),
                    mWidth / 2, mHeight / 2,
                    mWidth, mHeight,
                    getScaleX(), getScaleY(), getRotation());
        }

        @Override
        public boolean remove() {
            isRunning = false;
            return super.remove();
        }
    }


    /**
     * Keeps its own animation clock, separate from the parent's mStateTime, and copies of the
     * construction position that later moves do not change.
     */
    private class CommonActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        protected float stateTime;
        protected int imageWidth;
        protected int imageHeight;

        public boolean isRunning() {
            return isRunning;
        }

        public void setRunning(boolean running) {
            this.isRunning = running;
        }

        private boolean isRunning;
        protected int x;
        protected int y;

        public boolean isLoop() {
            return isLoop;
        }

        private boolean isLoop;

        protected Animation<TextureRegion> animation;

        public void setLoop(boolean loop) {
            this.isLoop = loop;
        }

        public CommonActor(int imageWidth, int imageHeight, int x, int y, Animation<TextureRegion> animation) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.x = x;
            this.y = y;
            this.animation = animation;
            setPosition(x, y);
        }

        public float getXPosition() {
            return x;
        }

        public float getYPosition() {
            return y;
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            isRunning = true;
            com.badlogic.gdx.graphics.Color color = getColor();
            //设置aplha值，主要用于渐变动画
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            // Time advances even without an animation, so frames resume at the right point if one
            // is present.
            stateTime += Gdx.graphics.getDeltaTime();
            if (animation == null) {
                return;
            }
            // With looping, frameDuration 0.1 and 10 frames, stateTime 1.25 gives index 12 % 10 =
            // 2, the file 3.png.
            TextureRegion textureRegion = animation.getKeyFrame(stateTime, isLoop);
            //以图片中心作为缩放和旋转的原点
            batch.draw(textureRegion, getX(), getY(),
                    imageWidth / 2, imageHeight / 2,
                    imageWidth, imageHeight,
                    getScaleX(), getScaleY(), getRotation());
        }

        @Override
        public boolean remove() {
            isRunning = false;
            return super.remove();
        }
    }
}
