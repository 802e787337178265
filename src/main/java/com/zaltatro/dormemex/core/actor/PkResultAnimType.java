/*
 * Plays a PK result effect on a libGDX stage. setConfig reads a JSON config from the gift's
 * animation folder and rescales its sizes to the screen width. It then builds looping background,
 * light and banner frame animations, plus an info actor showing one or two portrait-with-caption
 * textures, and adds itself to the stage. Placeholder portraits are made at once from a default
 * icon; an executor task loads the real avatars through the registered bitmap callback and posts
 * back to the render thread to swap the textures in. This actor's draw works as the timeline that
 * starts, and after 20 seconds removes, the child actors; clear disposes the textures and empties
 * the stage.
 */
package com.zaltatro.dormemex.core.actor;

import android.graphics.Bitmap;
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GdxLoadBitmapManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.R;
import com.zaltatro.dormemex.core.GdxPreloadTextureCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.LibGDXStage;
import com.zaltatro.dormemex.core.bitmap.GdxLoadBitmapBean;
import com.zaltatro.dormemex.core.config.PkResultConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

/**
 * <p>pk结果的动画</p >
 */
public class PkResultAnimType extends BaseActor{
    /**
     * These three values select the caption drawable in getIntroduceBitmap; a win builds a star
     * and a fans portrait, a loss only the lost-star one.
     */
    private final int winStarHead = 0;
    private final int winFansHead = 1;
    private final int lostStarHead = 2;
    /**
     * The 180 default is replaced in the constructor; the value is added to the y of every layer
     * and of the info actor so they all shift together.
     */
    private int sMarginBottom = 180;
    /**
     * Passed as the last argument of every mergeBitmap call when a portrait is framed.
     */
    private int dp2;
    private boolean isWin;
    /**
     * Mutated in place by setupConfig, so after it runs its sizes and positions are pixels rather
     * than the values read from config.txt.
     */
    private PkResultConfig mConfig;
    private Stage mStage;
    private CommonActor mBackgroundActor;
    private Animation<TextureRegion> mBackgroundAnim;
    private Animation<TextureRegion> mLightAnim;
    private CommonActor mLightActor;
    private Animation<TextureRegion> mBannerAnim;
    private CommonActor mBannerActor;
    private InfoActor mInfoActor;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Replaced on the render thread once the real avatar is ready; the previous region is passed
     * to disposeRegion before the new one is assigned.
     */
    private TextureRegion mStarTextureRegion;
    private TextureRegion mFansTextureRegion;
    /**
     * Seconds summed from Gdx.graphics.getDeltaTime in this actor's draw; only clear resets it,
     * and the light, background and 20 second end checks compare against it.
     */
    private float mStateTime;
    /**
     * Holds the start uptime first, then the elapsed milliseconds of loading, which also becomes
     * the sleep length before the actor is added.
     */
    private long mLoadResDuration;

    /**
     * Screen size is read once here, so every layout computed later uses the size at construction
     * time.
     */
    public PkResultAnimType (Stage stage){
        mStage = stage;
        mScreenWidth = Gdx.graphics.getWidth();
        mScreenHeight = Gdx.graphics.getHeight();
        dp2 = DisplayUtil.DpToPx(2);
        sMarginBottom = DisplayUtil.DpToPx(82);
    }
    /**
     * Every failure path clears GiftManager.curReqGif before calling its failure callback; the two
     * later paths also call removeInvalidResByGiftId for the gift's resources.
     */
    @Override
    public void setConfig(final ReqGift reqGift) {
        super.setConfig(reqGift);
        mLoadResDuration = SystemClock.uptimeMillis();

        if (item == null || reqGift == null) {
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }

        //礼物id为130002时是胜利的效果
        isWin = reqGift.giftId == 130002L;

        //动画所在文件夹路径
        final String animDirAbsolutePath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;

        // The path is animResRootPath + item.animDirPath + separator +
        // changeResName("config.txt"); the frame folders in createAnim sit beside this file.
        String configStr = FileUtils2.reader(animDirAbsolutePath  + File.separator + GifConfig.INSTANCE.changeResName("config.txt"));
        mConfig = JsonUtil.parse(configStr, PkResultConfig.class);
        // A missing background, light or banner section counts as an unusable resource because
        // each create*Actor method dereferences its section.
        if (mConfig == null || mConfig.background == null || mConfig.light == null || mConfig.banner == null) {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return ;
        }
        // 以下是各种资源加载
        try {
            //设置动画参数
            setupConfig();

            //先用默认头像生成图片
            if (isWin) {
                // setupConfig has already turned the header sizes into pixels, which the
                // default-background helpers use. Placeholders are made here, synchronously,
                // because createInfoActor sizes itself from mStarTextureRegion; args[0] captions
                // the star portrait and args[1] the fans portrait.
                Bitmap starHeadBitmap = add2Bitmap(getDefaultWinBg(),getIntroduceBitmap(winStarHead), reqGift.args[0]);
                Bitmap fansHeadBitmap = add2Bitmap(getDefaultWinBg(),getIntroduceBitmap(winFansHead), reqGift.args[1]);
                mStarTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(starHeadBitmap));
                mFansTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(fansHeadBitmap));
            }else {
                Bitmap starHeadBitmap = add2Bitmap(getDefaultLostBg(),getIntroduceBitmap(lostStarHead),reqGift.args[0]);
                mStarTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(starHeadBitmap));
            }
            //libgdx 非ui线程写法
            LibGDXStage.sExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    //检测线程状态
                    if (Thread.interrupted()){
                        return;
                    }
                    // This body runs on the executor thread: bitmaps are decoded and composed
                    // here, but textures are made only inside postRunnable, since libGDX textures
                    // need the render thread's GL context.
                    try {
                        // With no callback registered nothing is loaded, and the placeholder
                        // textures stay for the whole animation.
                        if (GdxLoadBitmapManager.getInstance().getLoadBitmapCallback() != null) {
                            Bitmap starHeadBitmap = null;
                            Bitmap fansHeadBitmap = null;
                            if (isWin){
                                GdxLoadBitmapBean[] loadBeans = new GdxLoadBitmapBean[]{
                                        new GdxLoadBitmapBean(reqGift.receiveUserLogo,mConfig.headerPortraitWidth,mConfig.headerPortraitHeight),
                                        new GdxLoadBitmapBean(reqGift.senderUserLogo,mConfig.headerPortraitWidth,mConfig.headerPortraitHeight)
                                };
                                // Result indexes follow the order of loadBeans: [0] is the
                                // receiver logo used for the star portrait, [1] the sender logo
                                // used for the fans portrait.
                                Bitmap[] bitmapResult = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(loadBeans);

                                // Work stops only when both avatars are missing; if one side ends
                                // up as a null composite, the render-thread step skips it and that
                                // side keeps its placeholder.
                                if (GdxBitmapUtil.isBitmapNull(bitmapResult[0]) && GdxBitmapUtil.isBitmapNull(bitmapResult[1])){
                                    return;
                                }
                                //星
                                Bitmap starBgBitmap = getWinBg();

                                //原始头像大小
                                Bitmap originStarHeadBitmap = bitmapResult[0];

                                //头像框
                                Bitmap headLogoBitmap = GdxBitmapUtil.mergeBitmap(originStarHeadBitmap, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight, starBgBitmap, dp2);

                                //文字和头像
                                starHeadBitmap = add2Bitmap(headLogoBitmap,getIntroduceBitmap(winStarHead),reqGift.args[0]);


                                //粉丝
                                Bitmap fansBgBitmap = getWinBg();

                                //原始头像大小
                                Bitmap originFansHeadBitmap = bitmapResult[1];

                                //头像框
                                Bitmap fansHeadLogoBitmap =  GdxBitmapUtil.mergeBitmap(originFansHeadBitmap, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight, fansBgBitmap, dp2);

                                //文字和头像
                                fansHeadBitmap = add2Bitmap(fansHeadLogoBitmap,getIntroduceBitmap(winFansHead),reqGift.args[1]);

                            }else {
                                GdxLoadBitmapBean[] loadBeans = new GdxLoadBitmapBean[]{
                                        new GdxLoadBitmapBean(reqGift.receiveUserLogo,mConfig.headerPortraitWidth,mConfig.headerPortraitHeight)
                                };
                                Bitmap[] bitmapResult = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(loadBeans);
                                if (GdxBitmapUtil.isBitmapNull(bitmapResult[0])){
                                    return;
                                }
                                //星
                                Bitmap headBgBitmap = getLostBg();

                                //原始头像大小
                                Bitmap originHeadBitmap = bitmapResult[0];

                                //头像框
                                Bitmap headLogoBitmap = GdxBitmapUtil.mergeBitmap(originHeadBitmap, mConfig.headerPortraitWidth, mConfig.headerPortraitHeight, headBgBitmap, dp2);

                                //文字和头像
                                starHeadBitmap = add2Bitmap(headLogoBitmap, getIntroduceBitmap(lostStarHead),reqGift.args[0]);
                            }

                            // Final copies so the anonymous Runnable below can capture them; on a
                            // loss finalFansHeadBitmap stays null.
                            final Bitmap finalStarHeadBitmap = starHeadBitmap;
                            final Bitmap finalFansHeadBitmap = fansHeadBitmap;
                            //回到渲染线程生成纹理
                            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Swapping on the same thread that runs draw means InfoActor
                                    // never draws a region between its dispose and its
                                    // replacement.
                                    if (isWin){
                                        if (!GdxBitmapUtil.isBitmapNull(finalStarHeadBitmap)){
                                            disposeRegion(mStarTextureRegion);
                                            mStarTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(finalStarHeadBitmap));
                                        }
                                        if (!GdxBitmapUtil.isBitmapNull(finalFansHeadBitmap)){
                                            disposeRegion(mFansTextureRegion);
                                            mFansTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(finalFansHeadBitmap));
                                        }
                                    }else {
                                        if (!GdxBitmapUtil.isBitmapNull(finalStarHeadBitmap)){
                                            disposeRegion(mStarTextureRegion);
                                            mStarTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(finalStarHeadBitmap));
                                        }
                                    }
                                }
                            });
                    }
                    } catch (Exception e) {
                        // A failure here is only printed; the animation still plays with the
                        // placeholder portraits.
                        e.printStackTrace();
                    }
                }
            });
            //创建
            createBackgroundActor(animDirAbsolutePath);
            // Each layer goes through createAnim, which returns null when any frame file is
            // missing; a CommonActor with a null animation draws nothing but still counts as
            // running.
            createLightActor(animDirAbsolutePath);
            createBannerActor(animDirAbsolutePath);
            // Must follow the placeholder creation above because it reads the region's width and
            // height.
            createInfoActor();

            // The start value is the uptime, so waits for I/O count. If loading took
            // over 200 ms, the actor is added only after waiting that same span again. For
            // example, a 350 ms load is added about 350 ms later; a 150 ms load is added at once.
            mLoadResDuration = SystemClock.uptimeMillis() - mLoadResDuration;
            if (mLoadResDuration > 200) {
                LibGDXStage.sExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sleeping on the executor keeps the render thread free; an interrupt
                            // is only printed and the actor is still posted for adding.
                            Thread.sleep(mLoadResDuration);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        //必须等到动画参数加载好之后才添加
                        try {
                            //回到渲染线程添加
                            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Adding and onSuccess run on the render thread, as on the
                                    // fast path below.
                                    mStage.addActor(PkResultAnimType.this);
                                    onSuccess();
                                }
                            });
                        } catch (Exception e) {e.printStackTrace();}
                    }
                });
            } else {
                // Fast path: loading took 200 ms or less, so the actor is added straight from the
                // calling thread.
                mStage.addActor(this);
                onSuccess();
            }
        } catch (Exception e) {
            // Any exception while building bitmaps, textures or actors ends here.
            e.printStackTrace();
            //出问题就拉黑掉
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            //出了问题记得置空
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }

    /**
     * Returns a new win frame bitmap sized to the pixel header width and height on each call; it
     * serves as the frame argument of mergeBitmap.
     */
    private Bitmap getWinBg(){
        Bitmap starBgBitmap = GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(),
                R.drawable.fx_bg_win,mConfig.headerPortraitWidth,mConfig.headerPortraitHeight);
        return starBgBitmap;
    }

    /**
     * The default head icon, scaled to the header size and framed by the win background with dp2,
     * is the placeholder for both win portraits.
     */
    private Bitmap getDefaultWinBg(){
        Bitmap bitmap = GdxBitmapUtil.mergeBitmap(
                GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(), R.drawable.fx_pk_result_default_headicon,
                        mConfig.headerPortraitWidth, mConfig.headerPortraitHeight)
                , mConfig.headerPortraitWidth, mConfig.headerPortraitHeight, getWinBg(), dp2);
        return bitmap;
    }

    /**
     * Same placeholder as getDefaultWinBg, but framed with the lost background.
     */
    private Bitmap getDefaultLostBg(){
        Bitmap bitmap = GdxBitmapUtil.mergeBitmap(
                GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(), R.drawable.fx_pk_result_default_headicon,
                        mConfig.headerPortraitWidth, mConfig.headerPortraitHeight)
                , mConfig.headerPortraitWidth, mConfig.headerPortraitHeight, getLostBg(), dp2);
        return bitmap;
    }

    private Bitmap getLostBg(){
        Bitmap headBgBitmap = GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(),
                R.drawable.fx_bg_lost,mConfig.headerPortraitWidth,mConfig.headerPortraitHeight);
        return headBgBitmap;
    }


    /**
     * 创建背景动画对象
     * @param animDirAbsolutePath 动画文件所在文件夹路径
     */
    private void createBackgroundActor(String animDirAbsolutePath) {
        mBackgroundAnim = createAnim(animDirAbsolutePath, mConfig.background.frameCount,
                mConfig.background.frameDirName, mConfig.background.framerate);
        mBackgroundActor = new CommonActor(mConfig.background.imageWidth,mConfig.background.imageHeight,mConfig.background.x,mConfig.background.y,mBackgroundAnim);
        mBackgroundActor.setLoop(true);
    }

    /**
     * 创建动画对象
     * @param animDirAbsolutePath  动画文件夹路径
     * @param frameCount  动画文件夹中动画帧数量
     * @param frameDirName 帧文件夹名称
     * @param framerate 动画帧率
     * @return 动画，若有帧不存在则为 null
     */
    private Animation<TextureRegion> createAnim(String animDirAbsolutePath,int frameCount,String frameDirName,float framerate) {
        // Frames are read from animDir/frameDirName/1.png up to frameCount.png, each name passed
        // through changeResName; frameCount 3 gives 1.png, 2.png and 3.png. Textures come from
        // GdxPreloadTextureCache rather than being created here.
        Array<TextureRegion> array = new Array<TextureRegion>();
        String framePath;
        String bgDirPath = animDirAbsolutePath + File.separator + frameDirName;
        for (int i = 1; i <= frameCount; i++) {
            framePath = bgDirPath + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
            if (FileUtils2.isFileExist(framePath)) {
                array.add(new TextureRegion(GdxPreloadTextureCache.getInstance().get(framePath)));
            } else {
                //若其中一帧不存在，则取消动画
                return null;
            }
        }
        // The libGDX Animation constructor takes this value as the frame duration, in seconds per
        // frame; a frameCount of 0 or less yields an animation with no frames.
        return new Animation<TextureRegion>(framerate, array);
    }

    /**
     * 创建光的动画
     * @param animDirAbsolutePath 动画文件夹路径
     */
    private void createLightActor(String animDirAbsolutePath) {
        // Not looped, so once it has run through, getKeyFrame keeps returning the last frame until
        // the actor is removed.
        mLightAnim = createAnim(animDirAbsolutePath, mConfig.light.frameCount,
                mConfig.light.frameDirName, mConfig.light.framerate);
        mLightActor = new CommonActor(mConfig.light.imageWidth,mConfig.light.imageHeight,mConfig.light.x,mConfig.light.y,mLightAnim);
        mLightActor.setLoop(false);
    }

    /**
     * 创建横幅动画
     * @param animDirAbsolutePath 动画文件夹路径
     */
    private void createBannerActor(String animDirAbsolutePath) {
        // isLoop keeps its default of false, so the banner also holds its last frame.
        mBannerAnim = createAnim(animDirAbsolutePath, mConfig.banner.frameCount,
                mConfig.banner.frameDirName, mConfig.banner.framerate);
        mBannerActor = new CommonActor(mConfig.banner.imageWidth,mConfig.banner.imageHeight,mConfig.banner.x,mConfig.banner.y,mBannerAnim);
    }

    /**
     * 创建信息
     */
    private void createInfoActor() {
        // A win needs more padding than a loss; the larger paddingTop moves the portraits further
        // down.
        int paddingTop = isWin ? DisplayUtil.DpToPx(62) : DisplayUtil.DpToPx(43);
        int headLogoWidth = mStarTextureRegion.getRegionWidth();
        int headLogoHeight = mStarTextureRegion.getRegionHeight();
        // Centers one portrait; for example a 1080 px screen and a 200 px region give x = 540 -
        // 100 = 440. On a win InfoActor shifts the two portraits to either side of this point.
        int x = mScreenWidth / 2 - mStarTextureRegion.getRegionWidth() / 2;
        int y = mScreenHeight / 2 - mStarTextureRegion.getRegionHeight() / 2 - paddingTop;
        y += sMarginBottom;
        mInfoActor = new InfoActor(headLogoWidth,headLogoHeight,x,y);
    }

    /**
     * 设置各参数详情 - 开发人员如有新增配置参数，需要在此配置
     */
    private void setupConfig() {
        // Called once per parse: running it a second time on the same config would convert sizes
        // that are already pixels.
        mConfig.headerPortraitHeight = DisplayUtil.DpToPx(mConfig.headerPortraitHeight);
        mConfig.headerPortraitWidth = DisplayUtil.DpToPx(mConfig.headerPortraitWidth);
        mConfig.nicknameWidth = DisplayUtil.DpToPx(mConfig.nicknameWidth);
        mConfig.nicknameSize = DisplayUtil.DpToPx(mConfig.nicknameSize);

        //背景
        mConfig.background.imageWidth = DisplayUtil.DpToPx(mConfig.background.imageWidth);
        mConfig.background.imageHeight = DisplayUtil.DpToPx(mConfig.background.imageHeight);
        // Height is scaled to keep the ratio while width is stretched to the screen width. For
        // example, 375 by 200 on a 1080 px wide screen gives 200 / 375 * 1080 = 576 px high. Both
        // sides go through DpToPx first, so the ratio is that of the config values apart from
        // rounding.
        mConfig.background.imageHeight = (int) ((float)mConfig.background.imageHeight / mConfig.background.imageWidth * (float)mScreenWidth);
        mConfig.background.imageWidth = mScreenWidth;
        // Since the width now equals the screen width, x is always 0; y centers the layer
        // vertically and then adds sMarginBottom.
        mConfig.background.x = mScreenWidth / 2 - mConfig.background.imageWidth / 2;
        mConfig.background.y = mScreenHeight / 2 - mConfig.background.imageHeight / 2;
        mConfig.background.y += sMarginBottom;

        //横幅
        mConfig.banner.imageWidth = DisplayUtil.DpToPx(mConfig.banner.imageWidth);
        mConfig.banner.imageHeight = DisplayUtil.DpToPx(mConfig.banner.imageHeight);
        mConfig.banner.imageHeight = (int) ((float)mConfig.banner.imageHeight / mConfig.banner.imageWidth * (float)mScreenWidth);
        mConfig.banner.imageWidth = mScreenWidth;
        mConfig.banner.x = mScreenWidth / 2 - mConfig.banner.imageWidth / 2;
        mConfig.banner.y = mScreenHeight / 2 - mConfig.banner.imageHeight / 2;
        mConfig.banner.y += sMarginBottom;

        //光效
        mConfig.light.imageWidth = DisplayUtil.DpToPx(mConfig.light.imageWidth);
        mConfig.light.imageHeight = DisplayUtil.DpToPx(mConfig.light.imageHeight);
        mConfig.light.imageHeight = (int) ((float)mConfig.light.imageHeight / mConfig.light.imageWidth * (float)mScreenWidth);
        mConfig.light.imageWidth = mScreenWidth;
        mConfig.light.x = mScreenWidth / 2 - mConfig.light.imageWidth / 2;
        mConfig.light.y = mScreenHeight / 2 - mConfig.light.imageHeight / 2;
        mConfig.light.y += sMarginBottom;

    }

    /**
     * 获取介绍bitmap
     * @param type 头像类型
     * @return 介绍图片
     */
    private Bitmap getIntroduceBitmap(int type) {
        // An unknown type keeps the lost-star caption set on this line.
        int resId = R.drawable.fx_pk_tv_lost_star;
        if (type == lostStarHead){//失败
            resId = R.drawable.fx_pk_tv_lost_star;

        } else if (type == winStarHead) { //胜利明星

            resId = R.drawable.fx_pk_tv_win_star;

        } else if (type == winFansHead) {//胜利粉丝

            resId = R.drawable.fx_pk_tv_win_fans;
        }

        // Each caption is scaled to DpToPx(55) by DpToPx(15).
        return GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(),resId,DisplayUtil.DpToPx(55),DisplayUtil.DpToPx(15));
    }

    /**
     * 将参数及头像合到头像上
     * @param headLoadBitmap     头像
     * @param introduceBitmap    介绍的bitmap
     * @param mText              昵称或者魅力值
     * @return 合成后的图片，任一图片为空时返回 null
     */
    private Bitmap add2Bitmap(Bitmap headLoadBitmap,Bitmap introduceBitmap, String mText) {

        // Builds a transparent canvas as wide as the wider of the two images and as tall as the
        // portrait, plus the caption, plus the text bounds, plus DpToPx(18). The portrait is drawn
        // at the top, the caption overlaps its bottom edge, and the text goes below the caption,
        // all centered horizontally.
        if (GdxBitmapUtil.isBitmapNull(headLoadBitmap) || GdxBitmapUtil.isBitmapNull(introduceBitmap)){
            return null;
        }
        // On the caller's thread this exception is caught by setConfig's outer catch; on the
        // executor it is only printed.
        if (DormeMexManager.INSTANCE.getApplicationContext() == null || DormeMexManager.INSTANCE.getApplicationContext().getResources() == null) {
            throw new IllegalArgumentException("application or getResource is null !! ");
        }
        //设置字体
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        // nicknameSize was converted in setupConfig, so the text size is in pixels.
        paint.setTextSize(mConfig.nicknameSize);
        //描边
        paint.setShadowLayer(1, 0, 1, Color.DKGRAY);

        //获取截取最大长度文字的字数
        int length = paint.breakText(mText, true, mConfig.nicknameWidth, null);
        // breakText reports how many characters fit in nicknameWidth. For example, 6 fitting of a
        // 10-character name gives the first 6 plus "...", so the drawn text can be wider than
        // nicknameWidth by the width of the dots.
        if (length < mText.length()) {
            mText = mText.substring(0, length) + "...";
        }

        //获取字体宽高
        Rect rect = new Rect();
        paint.getTextBounds(mText, 0, mText.length(), rect);

        // Width and height are measured after truncation, so the canvas fits the shortened text.
        int width = Math.max(headLoadBitmap.getWidth(), introduceBitmap.getWidth());
        int height = headLoadBitmap.getHeight() + introduceBitmap.getHeight() + rect.height() + DisplayUtil.DpToPx(18);

        // ARGB_8888 starts fully transparent, so only the drawn parts show in the texture.
        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建一个空的与result大小一样的bitmap
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawBitmap(headLoadBitmap, width / 2 - headLoadBitmap.getWidth() / 2, 0, null);

        //y偏移值
        int offsetY = DisplayUtil.DpToPx(8);
        // The caption starts DpToPx(8) above the portrait's bottom edge, so the two overlap.
        canvas.drawBitmap(introduceBitmap, width / 2 - introduceBitmap.getWidth() / 2, headLoadBitmap.getHeight() - offsetY, null);
        offsetY = DisplayUtil.DpToPx(8);
        // drawText takes a baseline, so the text baseline sits DpToPx(8) below the caption's
        // bottom edge.
        canvas.drawText(mText,
                width / 2 - rect.width() / 2,
                headLoadBitmap.getHeight() + introduceBitmap.getHeight() + offsetY, paint);
        return textBitmap;

    }

    /**
     * Runs every frame after the actor is added and acts as the timeline for the children.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch,parentAlpha);
        // Once the shared request is cleared, by the end step below or by a failure, the timeline
        // stops and no children are started or removed.
        if (GiftManager.getInstance().curReqGif == null){
            return;
        }

        mStateTime += Gdx.graphics.getDeltaTime();

        // Banner and info are started each time the shared request shows a positive giftCount;
        // that count is passed negated to modifyDisplayGiftCount.
        if (GiftManager.getInstance().curReqGif.giftCount > 0){
            long changeGiftCount = GiftManager.getInstance().curReqGif.giftCount;
            GiftManager.getInstance().modifyDisplayGiftCount(-changeGiftCount);

            // 开始动画
            //横幅
            doChildAnim(mBannerActor);
            //头像
            AlphaAction action0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.0F);
            // The info actor first drops to alpha 0 at once, then stays at 0 for
            // headPortraitAppearTime, which acts as a delay, and then fades in over
            // headPortraitAlphaInDuration.
            AlphaAction action1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(mConfig.headPortraitAppearTime);
            AlphaAction action2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(mConfig.headPortraitAlphaInDuration);
            mInfoActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(action0,action1,action2));
            doChildAnim(mInfoActor);
        }
        //光效
        if (mStateTime >= mConfig.lightAppearTime && !mLightActor.isRunning()) {

            // isRunning turns true on the light actor's first draw, so after that the check above
            // stops it from being added again.
            doChildAnim(mLightActor);
        }
        //背景
        if (mStateTime >= mConfig.backgroundAppearTime && !mBackgroundActor.isRunning()) {
            // toBack puts the background at the first stage index, so it is drawn beneath the
            // banner, light and info.
            doChildAnim(mBackgroundActor);
            mBackgroundActor.toBack();
        }

        //消失
        if (mStateTime >= 20) {
            // After 20 seconds of mStateTime every child is removed; clearing curReqGif makes the
            // early return above skip every later frame, so this step and onAnimEnd run once.
            mBackgroundActor.remove();
            mBannerActor.remove();
            mLightActor.remove();
            mInfoActor.remove();
            GiftManager.getInstance().curReqGif = null;
            onAnimEnd();
        }
    }


    /**
     * Position comes from the pixel x and y computed in setupConfig or createInfoActor; adding an
     * actor that is already on the stage moves it to the top of the draw order.
     */
    private void doChildAnim(CommonActor actor) {
        actor.setPosition(actor.getXPosition() ,actor.getYPosition());
        mStage.addActor(actor);
    }

    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            mStage.clear();
        }
        mLightActor = null;
        mBannerActor = null;
        mBackgroundActor = null;
        mInfoActor = null;
        mStateTime = 0f;
        disposeRegion(mStarTextureRegion);
        disposeRegion(mFansTextureRegion);
        mStarTextureRegion = null;
        mFansTextureRegion = null;
    }

    /**
     * Keeps its own x and y separate from the Actor position until doChildAnim applies them.
     * isRunning marks an actor that has been drawn since it was last removed.
     */
    private class CommonActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        protected int imageWidth;
        protected int imageHeight;
        private boolean isLoop;
        protected Animation<TextureRegion> animation;
        protected float stateTime;
        protected int x;
        protected int y;
        private boolean isRunning;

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

        public CommonActor(int imageWidth, int imageHeight,int x,int y,Animation<TextureRegion> animation) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.x = x;
            this.y = y;
            this.animation = animation;
        }

        public float getXPosition() {
            return x;
        }
        public float getYPosition() {
            return y;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // super.draw runs first; the flag set next is what the light and background start
            // checks read.
            super.draw(batch, parentAlpha);
            isRunning = true;
            com.badlogic.gdx.graphics.Color c = this.getColor();
            // The batch tint multiplies the actor's color by the parent alpha, which is how the
            // fade actions on the info actor take effect.
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            stateTime += Gdx.graphics.getDeltaTime();
            if (animation == null) {
                return;
            }
            // stateTime counts from this actor's first draw and is not reset by remove, so an
            // actor that is added again continues its animation from where it stopped.
            TextureRegion frame = animation.getKeyFrame(stateTime, isLoop);
            // The origin is the center of the image, so scale and rotation apply about that point.
            batch.draw(frame, getX(), getY(), imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
        }

        @Override
        public boolean remove() {
            // Clearing the flag lets the timeline add the actor again if the start conditions
            // still hold.
            setRunning(false);
            return super.remove();
        }
    }

    /**
     * Passes a null animation and draws the portrait regions of the outer class directly, reading
     * them on every frame so a region swapped in by the loader appears at once.
     */
    private class InfoActor extends CommonActor{
        public InfoActor(int imageWidth, int imageHeight,int x,int y) {
            super(imageWidth,imageHeight,x,y,null);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // super.draw is deliberately not called, since this actor has no animation and draws
            // the two head regions itself. As Batch result, isRunning is never set to true here.
            com.badlogic.gdx.graphics.Color c = this.getColor();
            // On a win the star portrait is moved left by half its width plus DpToPx(5) and the
            // fans portrait right by the same amount. With x = 440 and a 200 px width on a 1080 px
            // screen, the pair spans 340 - 5dp to 740 + 5dp, centered on 540 with a 10 dp gap
            // between the two.
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            //绘制星
            if (isWin){
                //x 减去5dp 给另一组文字头像让出空间
                batch.draw(mStarTextureRegion, getX() - imageWidth / 2 - DisplayUtil.DpToPx(5), getY(), imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
                //绘制粉丝 x 加上5dp 让出空间
                batch.draw(mFansTextureRegion, getX() + imageWidth / 2 + DisplayUtil.DpToPx(5), getY(), imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
            }else {
                //绘制星
                batch.draw(mStarTextureRegion, getX(), getY(), imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
            }
        }
    }
}
