/*
 * Plays a gift in which two avatars dance inside a frame animation that crosses the screen from
 * left to right. setConfig reads and checks a JSON config from the gift's resource folder,
 * converts its dp sizes to pixels, loads numbered frame images, puts in default avatar textures
 * and loads the real avatars on an executor. It then adds itself to the stage and reports success.
 * The stage calls draw each frame; draw moves the pending gift count into two counters and starts
 * one AvatarDanceActor per interval. Each dancer removes itself at the end of its move, and the
 * last one to finish ends the gift.
 */
package com.zaltatro.dormemex.core.actor;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.zaltatro.dormemex.core.config.AvatarDanceConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.dormemex.util.MD5Utils;

import java.io.File;

/**
 * 头像在动画里面跳舞的动画类型
 */
public class AvatarDanceAnimType extends BaseActor {

    private Stage mStage;
    /**
     * Seconds since the last dancer start check; draw resets it to 0 each time it passes
     * animInterval.
     */
    private float AvatarDanceAnimTypeDeltaTime = 0;
    private Animation<TextureRegion> anim;//动画
    private float animXDistance;//动画x轴的移动距离
    private float animY;//头像、动画y轴的位置
    private float animWidth;//动画的宽度
    private float animHeight;//动画的高度
    private float avatarWidth;//头像的宽度
    private float avatarHeight;//头像的高度
    private AvatarDanceConfig mConfig;
    /**
     * Drawn with the receiver's avatar (bitmaps[0]); boyTR gets the sender's. Both textures belong
     * to this object and are disposed when replaced.
     */
    private TextureRegion girlTR;
    private TextureRegion boyTR;
    private float animInterval;//每隔多少时间从屏幕左侧创建一个动画的时间间隔
    /**
     * Grows by each gift count picked up in draw and drops by one for every dancer started.
     */
    private int unStarAnimCount = 0; //还未生成动画的数量
    /**
     * Drops by one in each dancer's end action; at zero or below the gift is reported as ended.
     */
    private int unEndAnimCount = 0; //还未结束的动画数量
    private int screenWidth;
    private int screenHeight;

    /**
     * Screen size is read only here and feeds animY and animXDistance in setConfig.
     */
    public AvatarDanceAnimType(Stage stage) {
        mStage = stage;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
    }

    @Override
    public void setConfig(ReqGift reqGift) {
        // The base call runs clear(), which this class overrides to empty the whole stage, so
        // dancers left over from an earlier gift are dropped.
        super.setConfig(reqGift);
        // Clearing curReqGif stops draw from taking a gift count for a request that cannot play.
        if (item == null || reqGift == null) {
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }

        String animDirPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath + "/" + MD5Utils.getMd5("config.txt");

        String configString = FileUtils2.reader(animDirPath);

        // A null result falls through to the check below, the same as a config that fails
        // validation.
        mConfig = JsonUtil.parse(configString,AvatarDanceConfig.class);

        // All of these values are needed later: frame count and folder for initAnimation, image
        // size for layout, and frameInfos for avatar placement.
        if (mConfig == null || mConfig.frameCount <= 0 || TextUtils.isEmpty(mConfig.frameDirName) || mConfig.imageHeight <= 0 || mConfig.imageWidth <= 0 || mConfig.frameInfos == null || mConfig.frameInfos.size() <= 0) {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return;
        }

        // A missing frame file makes initAnimation throw, which lands in the catch below and
        // reports a load failure instead of success.
        try {
            animWidth = DisplayUtil.DpToPx(mConfig.imageWidth);
            animHeight = DisplayUtil.DpToPx(mConfig.imageHeight);
            avatarWidth = DisplayUtil.DpToPx(mConfig.avatarWidth);
            avatarHeight = DisplayUtil.DpToPx(mConfig.avatarHeight);
            // Centres the strip vertically, Gdx.gl. (1920 - 600) / 2 = 660 px.
            animY = (screenHeight - animHeight) / 2.0f;
            // Span from x = -animWidth to the right screen edge, Gdx.gl. 400 + 1080 = 1480 px.
            animXDistance = animWidth + screenWidth;
            // Seconds, because draw compares it with summed frame delta times.
            animInterval = mConfig.animInterval;
            // Overwrites the config field with the per-frame duration, Gdx.gl. 2.0 / 40 = 0.05.
            mConfig.framerate =  mConfig.imageDuration / mConfig.frameCount;

            String resPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;

            // Frames are read from the frameDirName subfolder of the gift's resource folder.
            anim = initAnimation(mConfig.frameCount,mConfig.framerate,resPath + File.separator + mConfig.frameDirName);//初始化动画
            // Textures from an earlier setConfig are disposed before new default avatars replace
            // them, so dancers have something to draw before the real avatars arrive.
            if (boyTR != null) {
                boyTR.getTexture().dispose();
            }
            if (girlTR != null) {
                girlTR.getTexture().dispose();
            }
            boyTR = new TextureRegion(new Texture(Gdx.files.internal("fx_default_avatar.png")));
            girlTR = new TextureRegion(new Texture(Gdx.files.internal("fx_default_avatar.png")));

            // Avatars load on the executor. Textures are built only inside the runnable posted
            // back through Gdx.app, never on this thread.
            LibGDXStage.sExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Leaves the default avatars in place if the executor thread was
                        // interrupted before this task started.
                        if (Thread.interrupted()) {
                            return;
                        }
                        // With no load callback, or fewer than two bitmaps returned, the default
                        // avatars stay.
                        if (GdxLoadBitmapManager.getInstance().getLoadBitmapCallback() != null) {
                            GdxLoadBitmapBean[] bitmapBeen = new GdxLoadBitmapBean[2];
                            bitmapBeen[0] = new GdxLoadBitmapBean(reqGift.receiveUserLogo, (int) avatarWidth, (int) avatarHeight);
                            bitmapBeen[1] = new GdxLoadBitmapBean(reqGift.senderUserLogo, (int) avatarWidth, (int) avatarHeight);
                            Bitmap[] bitmaps = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(bitmapBeen);
                            if (bitmaps != null && bitmaps.length > 1) {
                                // Each avatar is merged onto a star background scaled to the same
                                // avatar size.
                                final Bitmap girlBitmap =  GdxBitmapUtil.mergeBitmap(bitmaps[0], (int) avatarWidth, (int) avatarHeight, GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(), R.drawable.fx_bg_star, (int) avatarWidth, (int) avatarHeight),0);
                                final Bitmap boyBitmap = GdxBitmapUtil.mergeBitmap(bitmaps[1], (int) avatarWidth, (int) avatarHeight,GdxBitmapUtil.getSpecifySizeBitmap(DormeMexManager.INSTANCE.getApplicationContext(), R.drawable.fx_bg_star, (int) avatarWidth, (int) avatarHeight),0);
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null merge result keeps the texture already in use for
                                        // that avatar.
                                        if (!GdxBitmapUtil.isBitmapNull(girlBitmap)) {
                                            girlTR.getTexture().dispose();
                                            girlTR = new TextureRegion(GdxBitmapUtil.bitmapToTexture(girlBitmap));
                                        }

                                        if (!GdxBitmapUtil.isBitmapNull(boyBitmap)) {
                                            boyTR.getTexture().dispose();
                                            boyTR = new TextureRegion(GdxBitmapUtil.bitmapToTexture(boyBitmap));
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Once added, the stage calls draw every frame; onSuccess then reports the load and
            // sends the start event.
            mStage.addActor(this);
            onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }

    /**
     * Loads frames 1 to frameCount, each name passed through changeResName, e.g. frameCount 3 asks
     * for 1.png, 2.png and 3.png. Any missing file throws at once. Textures come from
     * GdxTextrueCache and are not disposed here. frameRate is the time per frame in seconds.
     */
    public Animation<TextureRegion> initAnimation(int frameCount,float frameRate,String animDirPath) throws Exception {

        Array<TextureRegion> animTexList = new Array<TextureRegion>();

        for (int i = 1; i <= frameCount; i++) {
            String path = animDirPath + File.separator + GifConfig.INSTANCE.changeResName(i+".png");
            if (!FileUtils2.isFileExist(path)) {
                throw new Exception();
            }
            Texture texture = GdxTextrueCache.getInstance().get(path,Pixmap.Format.RGBA8888);
            animTexList.add(new TextureRegion(texture));
        }
        return new Animation<TextureRegion>(frameRate,animTexList);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {
            // A positive giftCount is added to both counters, and the same amount is passed,
            // negated, to modifyDisplayGiftCount; e.g. giftCount 3 gives three dancers over three
            // intervals. The += narrows the long count to int.
            ReqGift curReqGif = GiftManager.getInstance().curReqGif;

            if (curReqGif != null && curReqGif.giftCount > 0) {
                long curGiftCount = curReqGif.giftCount;
                GiftManager.getInstance().modifyDisplayGiftCount(-curGiftCount);
                unStarAnimCount += curGiftCount;
                unEndAnimCount += curGiftCount;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Starts at most one dancer per interval. The timer resets to 0 instead of carrying the
        // excess, Gdx.gl. 0.5 s interval at 0.016 s frames gives a start about every 0.512 s. The
        // timer also runs while nothing is pending, so the first dancer after an idle spell starts
        // on the next frame.
        AvatarDanceAnimTypeDeltaTime += Gdx.graphics.getDeltaTime();
        if (AvatarDanceAnimTypeDeltaTime > animInterval) {
            AvatarDanceAnimTypeDeltaTime = 0;
            if (unStarAnimCount > 0) {
                unStarAnimCount -= 1;
                startOneAnim();
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            mStage.clear();
        }
    }

    /**
     * The dancer starts with its left edge at -animWidth, fully off screen, and moves to an
     * absolute x of animXDistance over transformDuration seconds; e.g. with animWidth 400 and
     * screen width 1080 it goes from -400 to 1480.
     */
    private void startOneAnim() {
        final AvatarDanceActor avatarDanceActor = new AvatarDanceActor();
        avatarDanceActor.setPosition(-animWidth,animY);
        MoveToAction moveAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(animXDistance, animY, mConfig.transformDuration);
        // Runs after the move ends. It takes the dancer off the stage, and only the dancer whose
        // decrement brings the count to zero clears curReqGif and sends the end event.
        com.badlogic.gdx.scenes.scene2d.Action endAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                if (avatarDanceActor != null) {
                    avatarDanceActor.remove();
                }

                unEndAnimCount -= 1;

                if (unEndAnimCount <= 0) {
                    GiftManager.getInstance().curReqGif = null;
                    onAnimEnd();
                }
            }
        });

        avatarDanceActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(moveAction,endAction));
        mStage.addActor(avatarDanceActor);
    }

    /**
     * An inner class, so every dancer reads the outer anim, mConfig and avatar textures as they
     * are now, and an avatar swap shows on dancers already moving. Each dancer keeps its own
     * animation clock.
     */
    public class AvatarDanceActor extends Actor {

        private float avatarDanceActorDeltaTime = 0;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            com.badlogic.gdx.graphics.Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            // Nothing is drawn until setConfig has filled in the animation, config and both
            // avatars.
            if (anim == null || mConfig == null || girlTR == null || boyTR == null) {
                return;
            }

            try {
                // The key frame index comes from the time before this frame's delta is added; +1
                // makes it 1-based to match frameId. E.g. 0.05 s per frame at 0.12 s gives index
                // 2, so frameId 3.
                int index = anim.getKeyFrameIndex(avatarDanceActorDeltaTime) + 1;//动画索引
                // Only the first FrameInfo with a matching id is used; a frame with no entry draws
                // no avatars. The avatars are drawn before the frame image, so the image lies on
                // top of them.
                for (AvatarDanceConfig.FrameInfo frameInfo:mConfig.frameInfos) {
                    if (frameInfo.frameId != index) {
                        continue;
                    }

                    // The avatar drawn second overlaps the first. Offsets are in dp from the
                    // dancer's position, and rotation is about the avatar's centre.
                    if (frameInfo.girlFirstDraw){
                        batch.draw(girlTR,getX() + DisplayUtil.DpToPx(frameInfo.girlX),getY() + DisplayUtil.DpToPx(frameInfo.girlY),avatarWidth / 2.0f,avatarHeight /2.0f,avatarWidth,avatarHeight,getScaleX(),getScaleY(),frameInfo.girlRotate);
                        batch.draw(boyTR,getX() + DisplayUtil.DpToPx(frameInfo.boyX),getY() + DisplayUtil.DpToPx(frameInfo.boyY),avatarWidth / 2.0f,avatarHeight /2.0f,avatarWidth,avatarHeight,getScaleX(),getScaleY(),frameInfo.boyRotate);
                    }else {
                        batch.draw(boyTR,getX() + DisplayUtil.DpToPx(frameInfo.boyX),getY() + DisplayUtil.DpToPx(frameInfo.boyY),avatarWidth / 2.0f,avatarHeight /2.0f,avatarWidth,avatarHeight,getScaleX(),getScaleY(),frameInfo.boyRotate);
                        batch.draw(girlTR,getX() + DisplayUtil.DpToPx(frameInfo.girlX),getY() + DisplayUtil.DpToPx(frameInfo.girlY),avatarWidth / 2.0f,avatarHeight /2.0f,avatarWidth,avatarHeight,getScaleX(),getScaleY(),frameInfo.girlRotate);
                    }
                    break;
                }

                avatarDanceActorDeltaTime += Gdx.graphics.getDeltaTime();
                // The frame lookup loops, and the clock is reset once a full cycle has passed;
                // e.g. 40 frames at 0.05 s reset after 2.0 s.
                TextureRegion currentFrame = anim.getKeyFrame(avatarDanceActorDeltaTime, true);
                batch.draw(currentFrame, getX(),getY(),animWidth / 2.0f,animHeight /2.0f,animWidth,animHeight,getScaleX(),getScaleY(),getRotation());
                if (anim.isAnimationFinished(avatarDanceActorDeltaTime)) {
                    avatarDanceActorDeltaTime = 0;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
