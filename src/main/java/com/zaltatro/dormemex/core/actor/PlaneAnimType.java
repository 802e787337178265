/*
 * Turns one gift request into a stream of plane actors that fly across the stage from right to
 * left and set off explosions on the way. setConfig reads and checks config.txt, builds the plane
 * and explosion animations, and adds this actor to the stage. After that, draw acts as a per-frame
 * tick: it moves the request's gift count into pending counters and launches at most one plane per
 * interval. Each plane runs a fixed action sequence and lowers the unfinished count as it leaves;
 * the last one clears the current request and reports the end.
 */
package com.zaltatro.dormemex.core.actor;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.PlaneAnimTypeConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.dormemex.util.Utils;

import java.io.File;

public class PlaneAnimType extends BaseActor {

    private int screenWidth;
    private int screenHeight;
    private Stage mStage;

    private PlaneAnimTypeConfig mConfig;
    private float planeWidth;
    private float planeHeight;
    private float bmobWidth;
    private float bmobHeight;

    private Animation<TextureRegion> mPlaneAnim;
    private Animation<TextureRegion> mBmobAnim;

    /**
     * Seconds between launches. setupConfig replaces it with config.interval, and it is re-rolled
     * between 0.5 and 0.8 after each launch.
     */
    private float interval = 0.5f;//飞机出现频率
    private float time = 0;

    private int sendCount = 0;//需要执行的发送次数
    /**
     * sendCount falls as planes launch, but unEndCount falls only as planes finish, so the
     * animation ends after the last plane has left rather than when it takes off.
     */
    private int unEndCount = 0;//未完成的发送次数

    /**
     * Y of the previous plane, used to keep consecutive planes vertically apart; it is 0 before
     * the first plane.
     */
    float lastPlaneY = 0f;

    public PlaneAnimType(Stage stage){
        this.mStage = stage;
        // Screen size is read once here; createPlane uses it for the start X and the allowed Y
        // range.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        interval = Utils.random(0.5f,0.8f);
    }


    @Override
    public void setConfig(ReqGift reqGift) {
        super.setConfig(reqGift);
        // item comes from the base class after super.setConfig. Without it or without a request,
        // only the download-failure path runs.
        if(item != null && reqGift != null){
            String animUrlPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;

            String configContent = FileUtils2.reader(animUrlPath + File.separator+ GifConfig.INSTANCE.changeResName("config.txt"));
            this.mConfig = JsonUtil.parse(configContent,PlaneAnimTypeConfig.class);
            // A missing section, an empty frame folder, or a non-positive count or size counts as
            // a bad config. The gift's files are dropped and the request is cleared so it is not
            // replayed.
            if(mConfig == null || mConfig.plane == null
                    || mConfig.plane.frameCount<=0
                    || TextUtils.isEmpty(mConfig.plane.frameDirName)
                    || mConfig.bmob == null
                    || mConfig.bmob.frameCount<=0
                    || TextUtils.isEmpty(mConfig.bmob.frameDirName)

                    || mConfig.bmob.imageHeight<=0
                    || mConfig.bmob.imageWidth<=0
                    || mConfig.plane.imageHeight<=0
                    || mConfig.plane.imageWidth<=0){
                //E4例外：配置文件有关错误
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif = null;

                onParseConfigFail();
                return;
            }

            try {
                // Must run before initAnimation, because it fills in the framerate values both
                // animations are built with.
                setupConfig(mConfig);

                this.mPlaneAnim = initAnimation(mConfig.plane.frameCount,mConfig.plane.framerate,
                        animUrlPath + File.separator+mConfig.plane.frameDirName,true);
                this.mBmobAnim = initAnimation(mConfig.bmob.frameCount,mConfig.bmob.framerate,
                        animUrlPath + File.separator+mConfig.bmob.frameDirName,false);

                // The actor joins the stage only once both animations have loaded.
                this.mStage.addActor(this);

                //初始化成功
                onSuccess();
            }catch (Exception err){
                // A missing frame file thrown by initAnimation ends up here.
                err.printStackTrace();
                //失败则删除资源，并标记一下
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif = null;
                //E4资源错误：资源加载失败
                onLoadResFail();
            }
        }else{
            //资源解析失败(一般是下载没有成功，报严重错误，开发需排查）
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
        }


    }

    private void setupConfig(PlaneAnimTypeConfig config) {
        // The per-frame duration is the whole animation's imageDuration spread over its
        // frameCount.
        config.bmob.framerate = config.bmob.imageDuration/config.bmob.frameCount;
        config.plane.framerate = config.plane.imageDuration/config.plane.frameCount;
        // config.interval overrides the random first interval chosen in the constructor.
        this.interval = config.interval;
        // Sizes in the config are in dp and are kept in pixels from here on.
        this.planeWidth = DisplayUtil.DpToPx(config.plane.imageWidth);
        this.planeHeight = DisplayUtil.DpToPx(config.plane.imageHeight);
        this.bmobWidth = DisplayUtil.DpToPx(config.bmob.imageWidth) ;
        this.bmobHeight = DisplayUtil.DpToPx(config.bmob.imageHeight);
    }

    /**
     * Loads frames 1.png to frameCount.png, in order, from the given folder through the texture
     * cache. A single missing file throws and aborts the whole load. The Animation keeps its
     * default play mode, and looping is chosen by the caller at lookup time.
     */
    public Animation<TextureRegion> initAnimation(int mFrameCount,float framerate,String animUrlPath,boolean isPlane) throws Exception{
        Array<TextureRegion> planeAnimTexList = new Array<TextureRegion>();

        for(int i = 1 ; i<=mFrameCount;i++){
            String mUrlPath = animUrlPath + File.separator+ GifConfig.INSTANCE.changeResName(i+".png");
            if(!FileUtils2.isFileExist(mUrlPath)){
                throw new Exception();
            }
            planeAnimTexList.add(new TextureRegion(GdxTextrueCache.getInstance().get(mUrlPath)));
        }
        return new Animation<TextureRegion>(framerate, planeAnimTexList);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {
            // Each frame, whatever gift count the current request holds is taken off the displayed
            // count and added to both pending counters.
            if (GiftManager.getInstance().curReqGif != null && GiftManager.getInstance().curReqGif.giftCount > 0) {
                long modifyCount = GiftManager.getInstance().curReqGif.giftCount;
                GiftManager.getInstance().modifyDisplayGiftCount(-modifyCount);
                sendCount += modifyCount;
                unEndCount += modifyCount;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Launch timer: once it passes the interval, it resets, re-rolls the interval and launches
        // one pending plane. After the first launch, planes therefore start 0.5 to 0.8 s apart.
        time+= Gdx.graphics.getDeltaTime();
        if (time>interval) {
            time = 0;
            interval = Utils.random(0.5f,0.8f);

            if(sendCount>0){
                sendCount--;
                createPlane();
            }
        }
    }

    private void createPlane() {
        // After clear both animations are null, so no plane is made until setConfig runs again.
        if(this.mPlaneAnim == null || this.mBmobAnim == null){
            return;
        }
        final PlaneActor mPlaneActor = new PlaneActor(mPlaneAnim,mBmobAnim,planeWidth,planeHeight,bmobWidth,bmobHeight);
        // Planes start at the right screen edge.
        float startX = screenWidth;
        float startY = 0;
        boolean canCreate = false;
        // Allowed Y band: from 67.5 dp up to a margin below the screen top that grows with the
        // plane height.
        int minY = DisplayUtil.DpToPx(67.5f);
        int maxY = screenHeight - DisplayUtil.DpToPx(planeHeight/2+22.5f);
        // Smallest vertical distance kept from the previous plane.
        float minGap = DisplayUtil.DpToPx(planeHeight/2) * 1.2f;
        // When no Y in the range can keep the gap, the first random Y is taken.
        boolean gapPossible = maxY - lastPlaneY > minGap || lastPlaneY - minY > minGap;
        // 与上一架飞机拉开纵向距离
        while(!canCreate){
            // Random Y values are retried until one is more than minGap away. For example, with a
            // band of 200 to 1500, lastPlaneY 800 and minGap 150, only Y below 650 or above 950 is
            // kept.
            startY = Utils.random(minY, maxY);

            if(lastPlaneY < startY){
                if(!gapPossible || startY - lastPlaneY > minGap){
                    canCreate = true;
                } else {
                    canCreate = false;
                }
            }else {
                if(!gapPossible || lastPlaneY -startY > minGap){
                    canCreate = true;
                } else {
                    canCreate = false;
                }
            }
        }
        lastPlaneY = startY;

        mPlaneActor.setPosition(startX, startY);
        mPlaneActor.setWidth(planeWidth);
        mPlaneActor.setHeight(planeHeight);
        // The plane starts at half size; the sequence grows it to 0.75, then 1, and finally 1.5.
        mPlaneActor.setScale(0.5f);

        /**
         * set1:飞机飞入，图片放大
         */
        MoveToAction move1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo( DisplayUtil.DpToPx(5) , startY-DisplayUtil.DpToPx(45) , 1.3f);
        ScaleToAction scale1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.75f,0.75f,1.3f);
        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction parallel1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(move1, scale1);
        /**
         * set2:飞机飞过，播放放爆炸效果
         */
        MoveToAction move2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(DisplayUtil.DpToPx(12.5f), startY - DisplayUtil.DpToPx(45), .7f);
        ScaleToAction scale2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f,1f,.7f);
        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction parallel2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(move2, scale2);

        // Schedules five explosions, each after a random 0.2 to 0.5 s delay following the previous
        // one. They run as a separate action so they play while the plane keeps moving through
        // move3 and the exit. Their total delay of 1 to 2.5 s fits inside those 3 s.
        com.badlogic.gdx.scenes.scene2d.Action bomAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                com.badlogic.gdx.scenes.scene2d.Action[] bmobPlayerArray = new com.badlogic.gdx.scenes.scene2d.Action[5];
                for (int i = 0; i < 5; i++) {
                    com.badlogic.gdx.scenes.scene2d.Action temp = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            mPlaneActor.playBmob();
                        }
                    });
                    float cd = Utils.random(0.2f, 0.5f);
                    bmobPlayerArray[i] = com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(cd, temp);
                }
                mPlaneActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(bmobPlayerArray));
            }
        });
        SequenceAction sq2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(parallel2,bomAction);
        // 飞机飞过
        MoveToAction move3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo( DisplayUtil.DpToPx(50-10) , startY-DisplayUtil.DpToPx(45) , 2f);

        // 退场动画
        MoveToAction move4 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo( -DisplayUtil.DpToPx(400+65) , startY-DisplayUtil.DpToPx(60) , 1.0f);
        ScaleToAction scale4 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.5f,1.5f,1f);
        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction parallel4 = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(move4, scale4);

        // Runs last: removes the plane, and once unEndCount drops to zero or below, clears the
        // current request and reports the end.
        com.badlogic.gdx.scenes.scene2d.Action exitAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                mPlaneActor.remove();
                unEndCount--;
                if(unEndCount<=0){
                    GiftManager.getInstance().curReqGif = null;
                    onAnimEnd();
                }

            }
        });

        // Order of the sequence: fly in over 1.3 s, approach slowly for 0.7 s and trigger
        // explosions, drift for 2 s, exit over 1 s, then clean up.
        mPlaneActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(parallel1, sq2, move3, parallel4, exitAction));
        this.mStage.addActor(mPlaneActor);
    }

    @Override
    public void clear() {
        super.clear();
        if(this.mStage!=null){
            // Clearing the whole stage also removes planes still in flight, so their exit actions
            // do not run and onAnimEnd is not called from them.
            this.mStage.clear();
        }
        time = 0;
        sendCount = 0;
        unEndCount = 0;
        mPlaneAnim = null;
        mBmobAnim = null;
    }
}
