/*
 * Plays a gift effect on a libGDX stage, in which an earth drops in and spins, two city layers
 * scroll along the bottom, and a plane carrying two avatars flies across. setConfig reads
 * config.txt from the gift's animation directory, loads the city, plane and earth-frame textures,
 * and fetches both avatars on LibGDXStage.sExecutorService. After a delay it adds this actor to
 * mStage and calls onSuccess. From then on draw polls GiftManager.curReqGif every frame: the first
 * positive giftCount starts the scene, later counts extend mTotalDuration, and counts that arrive
 * after the finish are parked in mNoDoCount. The inner actors read the outer fields directly, and
 * their fade-out callbacks either end the request or restart the scene.
 */
package com.zaltatro.dormemex.core.actor;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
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
import com.zaltatro.dormemex.core.config.LoveTravelTypeConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

/**
 * 爱情环游记特效
 */
public class LoveTravelAnimType extends BaseActor {

    /**
     * Receives this actor and the four scene actors; clear() empties the whole stage, not only the
     * actors added here.
     */
    private Stage mStage;
    /**
     * Pixel values of 6dp and 2dp; dp2 is the border passed to mergeBitmap, and dp6 lowers the
     * star avatar beside the plane.
     */
    private int dp6;
    private int dp2;
    //屏幕宽高
    private int mScreenWidth ;
    private int mScreenHeight ;
    //星星
    private TextureRegion mStarTextureRegion;
    //用户头像
    private TextureRegion mUserTextureRegion;
    /**
     * Plane and city regions wrap textures from GdxTextrueCache; clear() only drops these
     * references, while the star and user textures are disposed there.
     */
    private TextureRegion mPlaneTextureRegion;
    private TextureRegion mCityTextureRegion;
    //地球动画
    private Animation<TextureRegion> mEarthAnim;
    /**
     * Rebuilt by every createAnim call, so a restart from mNoDoCount replaces them with fresh
     * actors.
     */
    private CityActor mCityActorFront;
    private CityActor mCityActorBack;
    private PlanActor mPlanActor;
    private EarthActor mEarthActor;

    /**
     * isStar means a scene has started and isFinish means its exit has been triggered; draw picks
     * its branch from these two flags.
     */
    private boolean isStar;
    private  boolean isFinish;
    private int mEarthWidth ;
    private int mEarthHeight ;
    private int mCityWidth ;
    private int mCityHeight ;
    private int mPlaneWidth ;
    /**
     * Holds the start uptime at first, and after loading the elapsed milliseconds, which become
     * the sleep before the actor joins the stage.
     */
    private long mLoadResDuration;
    private int mPlaneHeight ;
    private int mHeadPortraitWidth ;
    private int mHeadPortraitHeight ;
    /**
     * Bottom offset of both city layers in pixels, from city.distanceBottom.
     */
    private float mCityPadding ;
    private LoveTravelTypeConfig mDefaultAnimConfig;
    /**
     * Base length with no extra hits; mTotalDuration = mInitDuration + doubleHitDuration *
     * giftCount, so totalDuration 8, doubleHitDuration 2 and three gifts give 6 + 6 = 12 s.
     */
    private float mInitDuration;
    /**
     * Seconds since starAnim last reset it, advanced in draw and compared against mTotalDuration
     * in checkFinish.
     */
    private float mStateTime;
    private float mTotalDuration;
    /**
     * Y used for the plane's entry and exit, so it leaves at the same height it flew in at.
     */
    private float mPlanCenterY;
    /**
     * Gift count seen after the exit began; PlanActor.alphaRemove replays it as a new scene.
     */
    private long mNoDoCount;

    /**
     * Captures the screen size and the dp conversions once; all later layout math uses these
     * cached values.
     */
    public LoveTravelAnimType(Stage stage){
        mStage=stage;
        mScreenWidth = Gdx.graphics.getWidth();
        mScreenHeight = Gdx.graphics.getHeight();
        this.dp6 = DisplayUtil.DpToPx(6);
        this.dp2 = DisplayUtil.DpToPx(2);
    }

    @Override
    public void setConfig(final ReqGift reqGift) {
        super.setConfig(reqGift);
        //计算资源加载时间
        mLoadResDuration = SystemClock.uptimeMillis();
        if(item!=null&&reqGift!=null){
            //动画地址
            String animDirAbsolutePath=GifConfig.INSTANCE.animResRootPath+item.animDirPath;
            //解析动画目录下的config.txt
            mDefaultAnimConfig= JsonUtil.parse(FileUtils2.reader(animDirAbsolutePath+File.separator+GifConfig.INSTANCE.changeResName("config.txt")), LoveTravelTypeConfig.class);
            // The earth entry is only null-checked, while city and plane also need a non-empty
            // imageName2; any failure drops the gift's resources, clears the current request and
            // reports onParseConfigFail.
            if(mDefaultAnimConfig==null||mDefaultAnimConfig.earth==null||
                    mDefaultAnimConfig.city==null||TextUtils.isEmpty(mDefaultAnimConfig.city.imageName2)
                    ||mDefaultAnimConfig.plane==null||TextUtils.isEmpty(mDefaultAnimConfig.plane.imageName2)
                    ){
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif =null;
                onParseConfigFail();
            }else{
                try {
                    // Must run first, because the avatar task below reads mHeadPortraitWidth and
                    // mHeadPortraitHeight, which are set here.
                    setupConfig();
                    //普通道具
                    mCityTextureRegion=initTextureRegion(animDirAbsolutePath,mDefaultAnimConfig.city.imageName2);
                    mPlaneTextureRegion=initTextureRegion(animDirAbsolutePath,mDefaultAnimConfig.plane.imageName2);
                    //构建地球动画
                    mEarthAnim=createEarthAnim(animDirAbsolutePath);
                    // A missing texture or earth frame clears the request, but no failure callback
                    // runs and the actor is never added.
                    if(mCityTextureRegion==null||mPlaneTextureRegion==null||mEarthAnim==null){
                        GiftManager.getInstance().curReqGif =null;
                    }else{

                        //加载默认的头像和星星
                        mStarTextureRegion=new TextureRegion(new Texture(Gdx.files.internal("fx_default_star.png")));

                        mUserTextureRegion=new TextureRegion(new Texture(Gdx.files.internal("fx_default_user.png")));
                        //异步获取头像，以免阻塞UI线程
                        LibGDXStage.sExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Skips the network load if the executor thread was already
                                    // interrupted.
                                    if(!Thread.interrupted()){
                                        if(GdxLoadBitmapManager.getInstance().getLoadBitmapCallback() != null) {
                                            // Index 0 is the receiver and index 1 the sender, so
                                            // the receiver is merged onto fx_bg_star and the
                                            // sender onto fx_bg_user.
                                            GdxLoadBitmapBean[] gdxLoadBitmapBean ={new GdxLoadBitmapBean(reqGift.receiveUserLogo,mHeadPortraitWidth,mHeadPortraitHeight),
                                                    new GdxLoadBitmapBean(reqGift.senderUserLogo,mHeadPortraitWidth,mHeadPortraitHeight)};
                                            Bitmap[] bitmapResult = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(gdxLoadBitmapBean);
                                            //合并星星图
                                            final Bitmap starBitmap = GdxBitmapUtil.mergeBitmap(bitmapResult[0], mHeadPortraitWidth, mHeadPortraitHeight, GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(), R.drawable.fx_bg_star, mHeadPortraitWidth, mHeadPortraitHeight), dp2);
                                            //合并头像图
                                            final Bitmap userBitmap = GdxBitmapUtil.mergeBitmap(bitmapResult[1], mHeadPortraitWidth, mHeadPortraitHeight, GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(), R.drawable.fx_bg_user, mHeadPortraitWidth, mHeadPortraitHeight), dp2);
                                            // Textures must be created on the GL thread, so the
                                            // swap is posted. Each old placeholder texture is
                                            // disposed before its region is replaced, and a null
                                            // bitmap keeps the placeholder.
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(!GdxBitmapUtil.isBitmapNull(starBitmap)){
                                                        if(mStarTextureRegion!=null){
                                                            mStarTextureRegion.getTexture().dispose();
                                                        }
                                                        mStarTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(starBitmap));
                                                    }
                                                    if(!GdxBitmapUtil.isBitmapNull(userBitmap)) {
                                                        if(mUserTextureRegion!=null){
                                                            mUserTextureRegion.getTexture().dispose();
                                                        }
                                                        mUserTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(userBitmap));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failed avatar load keeps the placeholders, and the scene
                                    // still proceeds.
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The measured load time is reused as Batch delay: the actor joins the stage
                        // and onSuccess fires only after sleeping this long, on the executor
                        // rather than the render thread.
                        mLoadResDuration = SystemClock.uptimeMillis() - mLoadResDuration;
                        // Runs on the executor, so the sleep does not block rendering.
                        LibGDXStage.sExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(mLoadResDuration);
                                } catch (InterruptedException e) {
                                    // An interrupted sleep is only printed, and the actor is still
                                    // added.
                                    e.printStackTrace();
                                }
                                try {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            //加载完成后才开始执行
                                            mStage.addActor(LoveTravelAnimType.this);
                                            onSuccess();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception during texture loading is treated like a bad config: resources
                    // are removed, the request is cleared, and onLoadResFail runs.
                    e.printStackTrace();
                    GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                    GiftManager.getInstance().curReqGif =null;
                    onLoadResFail();
                }
            }
        }else{
            // Reached when either item or reqGift is null.
            GiftManager.getInstance().curReqGif =null;
            onDownloadConfigFail();
        }
    }

    /**
     * 构建地球动画
     * @param animDirAbsolutePath 动画的绝对地址
     * @return 地球动画，缺少帧文件时返回null
     */
    private Animation<TextureRegion> createEarthAnim(String animDirAbsolutePath) {
        // Frames are read as 1.png through frameCount.png, passed through changeResName, under
        // earth.frameDirName. The first missing file aborts with null, and a frameCount of 0
        // yields an empty animation.
        Array<TextureRegion> animTexList = new Array<>();
        String frameDirPath = animDirAbsolutePath + File.separator + mDefaultAnimConfig.earth.frameDirName;
        for (int i = 1; i <= mDefaultAnimConfig.earth.frameCount; i++) {
            String filePath = frameDirPath + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
            if (!FileUtils2.isFileExist(filePath)){
                return null;
            }
            animTexList.add(new TextureRegion(GdxTextrueCache.getInstance().get(filePath)));
        }
        // framerate is passed as the per-frame duration, so 0.05 with 20 frames gives a 1 s run.
        return new Animation<TextureRegion>(mDefaultAnimConfig.earth.framerate, animTexList);
    }

    private void setupConfig() {
        // This local copy shadows the field; the two refer to the same object.
        LoveTravelTypeConfig mDefaultAnimConfig=this.mDefaultAnimConfig;
        this.mEarthWidth = DisplayUtil.DpToPx(mDefaultAnimConfig.earth.imageWidth);
        this.mEarthHeight = DisplayUtil.DpToPx(mDefaultAnimConfig.earth.imageHeight);
        this.mCityWidth = DisplayUtil.DpToPx(mDefaultAnimConfig.city.imageWidth);
        this.mCityHeight = DisplayUtil.DpToPx(mDefaultAnimConfig.city.imageHeight);
        this.mPlaneWidth = DisplayUtil.DpToPx(mDefaultAnimConfig.plane.imageWidth);
        this.mPlaneHeight = DisplayUtil.DpToPx(mDefaultAnimConfig.plane.imageHeight);
        this.mHeadPortraitWidth = DisplayUtil.DpToPx(mDefaultAnimConfig.headPortraitWidth);
        this.mHeadPortraitHeight = DisplayUtil.DpToPx(mDefaultAnimConfig.headPortraitHeight);
        this.mCityPadding = DisplayUtil.DpToPx(mDefaultAnimConfig.city.distanceBottom);
        // Subtracts one doubleHitDuration, so a single gift plays exactly totalDuration: 6 + 2 * 1
        // = 8 s.
        mInitDuration = mDefaultAnimConfig.totalDuration-mDefaultAnimConfig.doubleHitDuration;
        this.mTotalDuration = mInitDuration;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Keeps advancing even while no scene is running; starAnim resets it to zero.
        mStateTime+=Gdx.graphics.getDeltaTime();
        // This actor draws nothing itself; draw acts as a per-frame driver that reacts to the
        // current request's giftCount.
        if(GiftManager.getInstance().curReqGif!=null&&GiftManager.getInstance().curReqGif.giftCount>0){
            long giftCount = GiftManager.getInstance().curReqGif.giftCount;
            // While the scene is running, each new count adds doubleHitDuration per gift to the
            // end time, and the count is consumed by passing its negation to
            // modifyDisplayGiftCount.
            if(isStar&&!isFinish){
               mTotalDuration+=(mDefaultAnimConfig.doubleHitDuration*giftCount);
               GiftManager.getInstance().modifyDisplayGiftCount(-giftCount);
            }else if(!isStar&&!isFinish){
               starAnim(giftCount);
            }else if(isStar&&isFinish){
                mNoDoCount=giftCount;
            }
        }
        // Runs every frame; the isFinish guard inside makes the exit trigger once per scene.
        checkFinish();
    }

    /**
     * Resets the timer and flags and sets the end time from the count (for example, 6 + 2 * 3 = 12
     * s). It also consumes the count and adds a new set of actors.
     */
    private void starAnim(long giftCount) {
        this.mStateTime=0;
        this.isStar=true;
        this.isFinish =false;
        mTotalDuration=(mDefaultAnimConfig.doubleHitDuration*giftCount)+mInitDuration;
        GiftManager.getInstance().modifyDisplayGiftCount(-giftCount);
        createAnim();
    }

    /**
     * The plane slides off the left edge using exp5Out. Only when that move completes do all four
     * actors begin fading. With no plane actor, nothing happens.
     */
    private void animOut(){
        if(mPlanActor!=null){
            MoveToAction moveToActionPOut= com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(-mPlaneWidth,mPlanCenterY,mDefaultAnimConfig.plane.transformOutDuration,Interpolation.exp5Out);
            RunnableAction endAction= com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The earth's fade callback reports onAnimEnd, the plane's callback handles
                    // the parked count, and the city callbacks only remove their actors.
                    mEarthActor.alphaRemove();
                    mCityActorFront.alphaRemove();
                    mCityActorBack.alphaRemove();
                    mPlanActor.alphaRemove();
                }
            });
            SequenceAction sequenceP= com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(moveToActionPOut,endAction);
            mPlanActor.addAction(sequenceP);
        }
    }

    private void checkFinish() {
        // Fires transformOutDuration plus 1 s before mTotalDuration, so with a total of 12 and an
        // exit of 1.5 the exit starts at 9.5 s.
        if(mStateTime >= (mTotalDuration - mDefaultAnimConfig.plane.transformOutDuration-1)&&!isFinish){
            //最后延迟1s
            this.isFinish =true;
            animOut();
        }
    }

    /**
     * Stage draw order follows add order, so the earth is drawn lowest, then the front city, the
     * back city, and the plane on top.
     */
    private void createAnim(){
        //地球
        setupEarthAnim();
        //前景城市
        setupCityAnimFront();
        //后景城市
        setupCityAnimBack();
        //小飞机
        setupPlanAnim();
    }

    private void setupPlanAnim() {
        // Starts just past the right edge at the vertical centre.
        mPlanActor = new PlanActor(mPlaneTextureRegion);
        // Vertical centre in pixels using integer division, Gdx.gl. 1920/2 - 100/2 = 910.
        mPlanCenterY = mScreenHeight/2-mPlaneHeight/2;
        mPlanActor.setPosition(mScreenWidth,mPlanCenterY);
        // A zero-distance move serves as a wait of plane.appearInterval seconds.
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, 0, mDefaultAnimConfig.plane.appearInterval);
        // Flies in to x = 80dp, easing with pow2Out.
        MoveToAction move1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(DisplayUtil.DpToPx(80),mPlanCenterY,mDefaultAnimConfig.plane.transformInDuration,Interpolation.pow2Out);
        // Each bob goes up by upOrDownDistance dp and then back down, each half taking
        // upOrDownDuration / 2 (for example, 2 s gives 1 s up and 1 s down), so the plane returns
        // to mPlanCenterY.
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction moveByAction=com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0,DisplayUtil.DpToPx(mDefaultAnimConfig.plane.upOrDownDistance),mDefaultAnimConfig.plane.upOrDownDuration/2f);
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction moveByAction1=com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0,-DisplayUtil.DpToPx(mDefaultAnimConfig.plane.upOrDownDistance),mDefaultAnimConfig.plane.upOrDownDuration/2f);
        SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(moveByAction,moveByAction1);
        RepeatAction repeat=com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(-1,sequence);
        //并行动作:小飞机的出现时间，进入时间，上下浮动
        SequenceAction parallel = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(move0,move1,repeat);
        mPlanActor.addAction(parallel);
        mStage.addActor(mPlanActor);

    }

    private void setupEarthAnim() {
        mEarthActor = new EarthActor(mEarthAnim);
        // Horizontally centred and placed at the screen top, so it drops into view.
        mEarthActor.setPosition(mScreenWidth/2-mEarthWidth/2,mScreenHeight);
        // SwingOut(1.5) overshoots the centre slightly before settling, over earth.dropDuration.
        MoveToAction moveToActionE= com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(mScreenWidth/2-mEarthWidth/2, mScreenHeight/2-mEarthHeight/2,mDefaultAnimConfig.earth.dropDuration,new Interpolation.SwingOut(1.5f));
        //自转
        RotateToAction rotateToAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(360, mDefaultAnimConfig.earth.scanDuration);
        // Reversed, each cycle runs the angle from 360 down to 0 over scanDuration. Because the
        // start angle reads 0 again at every restart, the result is a steady clockwise turn.
        rotateToAction.setReverse(true);
        RepeatAction repeat = com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(-1, rotateToAction);
        //连续动作
        SequenceAction sequenceE = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(moveToActionE, repeat);
        mEarthActor.addAction(sequenceE);
        mStage.addActor(mEarthActor);
    }

    private void setupCityAnimFront() {
        mCityActorFront = new CityActor(mCityTextureRegion);
        mCityActorFront.setPosition(mScreenWidth,mCityPadding);
        // Alpha is set to 0 at once, fadeOut over appearInterval holds it at 0 as a delay, and
        // then fadeIn over alphaInDuration reveals the city.
        com.badlogic.gdx.scenes.scene2d.actions.AlphaAction alphaAction= com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0f);
        com.badlogic.gdx.scenes.scene2d.actions.AlphaAction nOACtion= com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(mDefaultAnimConfig.city.appearInterval);
        com.badlogic.gdx.scenes.scene2d.actions.AlphaAction aLACtion= com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(mDefaultAnimConfig.city.alphaInDuration);
        SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaAction,nOACtion,aLACtion);
        // Reversed, each 10 s cycle slides from screenWidth - cityWidth to screenWidth. With a
        // width of 1080 and a city width of 540, that is 540 to 1080.
        MoveToAction moveToAction= com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(mScreenWidth-mCityWidth,mCityPadding,10);
        moveToAction.setReverse(true);
        RepeatAction repeat=com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(-1,moveToAction);
        // The fade and the endless scroll run together, so the city is already moving while
        // hidden.
        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction parallel = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(sequence,repeat);
        mCityActorFront.addAction(parallel);
        mStage.addActor(mCityActorFront);
    }


    private void setupCityAnimBack() {
        mCityActorBack = new CityActor(mCityTextureRegion);
        // Reversed, each cycle slides from screenWidth - 2 * cityWidth to screenWidth - cityWidth.
        // This trails the front layer by one city width, so with 1080 and 540 it covers 0 to 540
        // and the two layers meet.
        mCityActorBack.setPosition(mScreenWidth-mCityWidth,mCityPadding);
        MoveToAction moveToAction= com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(mScreenWidth-mCityWidth*2,mCityPadding,10);
        moveToAction.setReverse(true);
        RepeatAction repeat=com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(-1,moveToAction);
        mCityActorBack.addAction(repeat);
        mStage.addActor(mCityActorBack);
    }

    private TextureRegion initTextureRegion(String animDirAbsolutePath,String picName) {
        // The picture name goes through changeResName before the cache lookup; a null cache result
        // yields a null region, which setConfig checks.
        String sourceFilePath = animDirAbsolutePath + File.separator + GifConfig.INSTANCE.changeResName(picName);
        Texture cacheBitmap = GdxTextrueCache.getInstance().get(sourceFilePath);
        return cacheBitmap!=null?new TextureRegion(cacheBitmap):null;
    }

    @Override
    public void clear() {
        super.clear();
        if(mStage!=null){
            // Removes every actor from the stage, including this one and the scene actors.
            mStage.clear();
        }
        mTotalDuration=6;
        this.mEarthAnim=null;
        this.mEarthActor=null;
        this.mCityTextureRegion=null;
        this.mPlaneTextureRegion=null;
        // Only the star and user textures are created by this class, so only they are disposed
        // here. The city, plane and earth textures come from GdxTextrueCache.
        if(this.mStarTextureRegion!=null){
            this.mStarTextureRegion.getTexture().dispose();
        }
        if(this.mUserTextureRegion!=null){
            this.mUserTextureRegion.getTexture().dispose();
        }
        this.mStarTextureRegion=null;
        this.mUserTextureRegion=null;
        // Resets both flags and the parked count, so the next positive giftCount starts a new
        // scene; mDefaultAnimConfig is kept.
        this.isStar=false;
        this.isFinish =false;
        this.mNoDoCount=0;
    }


    /**
     * Draws the plane with both avatars beside it, reading the outer mUserTextureRegion and
     * mStarTextureRegion every frame, so avatar swaps show up at once.
     */
    private class PlanActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        private TextureRegion mTextureRegion;
        public PlanActor(TextureRegion mTextureRegion){
            this.mTextureRegion=mTextureRegion;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            com.badlogic.gdx.graphics.Color color = getColor();
            batch.setColor(color.r, color.g,
                    color.b, color.a * parentAlpha);
            /**
             * 如果需要缩放和旋转渲染的话，请使用如下方法
             */
            batch.draw(mTextureRegion, getX(), getY(), mPlaneWidth/2, mPlaneHeight/2, mPlaneWidth, mPlaneHeight, getScaleX(), getScaleY(), getRotation());
            // The sender avatar sits half an avatar in from the plane's corner. With 100 px
            // avatars it is drawn at x + 50, y + 50.
            batch.draw(mUserTextureRegion, getX() + mHeadPortraitWidth / 2,getY() + mHeadPortraitHeight / 2, mHeadPortraitWidth / 2, mHeadPortraitHeight / 2, mHeadPortraitWidth, mHeadPortraitHeight, getScaleX(), getScaleY(), getRotation());
            // The receiver avatar sits one avatar further right and dp6 lower, at x + 150 and y +
            // 50 - dp6 for 100 px avatars.
            batch.draw(mStarTextureRegion, getX()+ mHeadPortraitWidth / 2 * 3, getY() + mHeadPortraitHeight / 2 - dp6, mHeadPortraitWidth / 2, mHeadPortraitHeight / 2, mHeadPortraitWidth, mHeadPortraitHeight, getScaleX(), getScaleY(), getRotation());
        }

        public void alphaRemove() {
            // Uses a fixed 1 s fade, unlike the city and earth, which take their durations from
            // the config.
            com.badlogic.gdx.scenes.scene2d.actions.AlphaAction alphaAction= com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(1f);
            SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaAction,
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                            // With nothing parked, the request is cleared. Otherwise the parked
                            // count starts a new scene, which resets isFinish and adds new actors,
                            // and mNoDoCount is cleared afterwards.
                            if(mNoDoCount<=0){
                                GiftManager.getInstance().curReqGif =null;
                            }else{
                                starAnim(mNoDoCount);
                                mNoDoCount=0;
                            }
                        }
                    }));
            addAction(sequence);
        }
    }




    /**
     * Draws the shared city region at the configured pixel size; both layers use the same region.
     */
    private class CityActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        private TextureRegion mTextureRegion;
        public CityActor(TextureRegion mTextureRegion){
            this.mTextureRegion=mTextureRegion;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            com.badlogic.gdx.graphics.Color color = getColor();
            batch.setColor(color.r, color.g,
                    color.b, color.a * parentAlpha);
            /**
             * 如果需要缩放和旋转渲染的话，请使用如下方法
             */
            batch.draw(mTextureRegion, getX(), getY(), mCityWidth/2, mCityHeight/2, mCityWidth, mCityHeight, getScaleX(), getScaleY(), getRotation());
        }

        public void alphaRemove() {
            // Fades over city.alphaOutDuration and then removes itself, with no further effect.
            com.badlogic.gdx.scenes.scene2d.actions.AlphaAction alphaAction= com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(mDefaultAnimConfig.city.alphaOutDuration);
            SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaAction,
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            }));
            addAction(sequence);
        }
    }

    /**
     * 地球actor
     */
    private class EarthActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        /**
         * stateTime counts this actor's own seconds; tempStateTime is the animation time after a 2
         * s hold on the first frame.
         */
        protected float tempStateTime;
        protected float stateTime;
        private Animation<TextureRegion> animation;
        public EarthActor(Animation<TextureRegion> animation){
            this.animation=animation;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            com.badlogic.gdx.graphics.Color color = getColor();
            batch.setColor(color.r, color.g,
                    color.b, color.a * parentAlpha);
            stateTime+=Gdx.graphics.getDeltaTime();
            // For example, stateTime 2.5 gives frame time 0.5, and anything at or below 2 shows
            // frame 0.
            tempStateTime = stateTime<=2?0:stateTime-2;
            // With looping off, playback stops on the last frame once the frames are used up.
            TextureRegion aFrame = animation.getKeyFrame((tempStateTime), false);
            batch.draw(aFrame, getX(), getY(), 0 +mEarthWidth / 2, 0 +mEarthHeight/2, mEarthWidth, mEarthHeight, getScaleX(), getScaleY(), getRotation());
        }

        public void alphaRemove() {
            // Fades over earth.alphaOutDuration before the end check below runs.
            com.badlogic.gdx.scenes.scene2d.actions.AlphaAction alphaAction= com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(mDefaultAnimConfig.earth.alphaOutDuration);
            SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaAction,
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                @Override
                public void run() {
                    remove();
                    // The earth's fade-out ends the request and reports onAnimEnd, unless a
                    // count is parked or the plane has already restarted from mNoDoCount.
                    if(isFinish&&mNoDoCount<=0){
                        GiftManager.getInstance().curReqGif =null;
                        onAnimEnd();
                    }
                }
            }));
            addAction(sequence);
        }
    }

}
