/*
 * Plays a car-parade gift animation in which one car is launched per interval for each gift
 * counted in the current request. setConfig reads and validates a JSON config from the gift's
 * resource directory, loads the frame textures into one shared Animation and adds this actor to
 * the stage. draw never renders this actor itself; it is the per-frame tick that takes the
 * request's giftCount into the counters and spawns cars on a timer. Each car runs a timed path
 * and, when the last outstanding car finishes, the current request is cleared and the end of the
 * animation is reported.
 */
package com.zaltatro.dormemex.core.actor;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.CarConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.dormemex.util.MD5Utils;

import java.io.File;

public class CarAnimType extends BaseActor {
    /**
     * 放车的间隔时间
     */
    private float interval = 0.3f;
    /**
     * 时间计数
     */
    private float time = 0;
    /**
     * 车的数量
     */
    private int sendCount = 0;
    /**
     * Cars queued or still moving; it is decremented only when a car finishes its path, and
     * reaching zero ends the whole animation.
     */
    private int unEndCount = 0;
    /**
     * One Animation built once in setConfig and shared by every CarActor.
     */
    private Animation<TextureRegion> mCarAnim;
    private CarConfig mConfig;
    /**
     * 各段动作的时间点，相邻两点之差为该段时长
     */
    private float[] mTimePoints;
    /**
     * Screen size in pixels, read once at construction and used as the origin for all car
     * positions.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Car size in pixels, converted from the config's dp values; zero until setupConfig runs.
     */
    private float carWidth;
    private float carHeight;
    private Stage mStage;

    public CarAnimType(Stage stage) {
        mStage = stage;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        carWidth = 0f;
        carHeight = 0f;
    }

    @Override
    public void setConfig(ReqGift item) {
        super.setConfig(item);
        // super.setConfig fills this.item; without it the request is dropped and reported as a
        // config download failure.
        if (this.item == null) {
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }
        // The config file name is the MD5 of "config.txt", resolved inside the gift's animation
        // directory.
        CarConfig config = JsonUtil.parse(FileUtils2.reader(GifConfig.INSTANCE.animResRootPath + this.item.animDirPath + "/" + MD5Utils.getMd5("config.txt")), CarConfig.class);
        mConfig = config;
        // Rejects a missing config, zero frames, an empty frame directory, a status above 1 or a
        // non-positive image size, and removes the gift's stored resources.
        if (config == null || config.frameCount <= 0 || TextUtils.isEmpty(config.frameDirName) || config.status > 1 || config.imageHeight <= 0 || config.imageWidth <= 0) {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(this.item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return;
        }
        // Any exception from setup or frame loading, such as a missing frame file, is treated as a
        // resource failure; the actor is added to the stage only on success.
        try {
            setupConfig(mConfig);
            String animPath = GifConfig.INSTANCE.animResRootPath + this.item.animDirPath;
            mCarAnim = initAnimation(mConfig.frameCount, mConfig.framerate, animPath + File.separator + mConfig.frameDirName);
            mStage.addActor(this);
            onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(this.item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }

    private void setupConfig(CarConfig mConfig) {
        carWidth = DisplayUtil.DpToPx(mConfig.imageWidth);
        carHeight = DisplayUtil.DpToPx(mConfig.imageHeight);
        interval = mConfig.interval;
        // framerate is overwritten with the time per frame, for example 2.0 s of imageDuration
        // over 40 frames gives 0.05 s; frameCount was checked to be positive above.
        mConfig.framerate = mConfig.imageDuration / mConfig.frameCount;
        // createCar reads indices 0 to 3, so the points array needs at least four entries.
        mTimePoints = mConfig.points;
    }

    /**
     * Frames must be named 1.png through frameCount.png (after changeResName); one missing file
     * aborts the whole load. The first Animation argument is the duration of each frame.
     */
    public Animation<TextureRegion> initAnimation(int frameCount, float frameRate, String frameDir) throws Exception {
        Array<TextureRegion> regions = new Array<TextureRegion>();
        for (int i = 1; i <= frameCount; i++) {
            String fileName = frameDir + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
            if (!FileUtils2.isFileExist(fileName)) {
                throw new Exception();
            }
            regions.add(new TextureRegion(GdxTextrueCache.getInstance().get(fileName)));
        }
        return new Animation<TextureRegion>(frameRate, regions);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {
            // The request's giftCount is negated into modifyDisplayGiftCount and added to both
            // counters.
            if (GiftManager.getInstance().curReqGif != null && GiftManager.getInstance().curReqGif.giftCount > 0) {
                long req = GiftManager.getInstance().curReqGif.giftCount;
                GiftManager.getInstance().modifyDisplayGiftCount(-req);
                sendCount += req;
                unEndCount += req;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        time += Gdx.graphics.getDeltaTime();
        // time resets to 0 instead of subtracting the interval, so at most one car is launched per
        // interval; with 0.3 s and 5 gifts, cars leave about 0.3 s apart over roughly 1.5 s.
        if (time > interval) {
            time = 0;
            if (sendCount > 0) {
                sendCount -= 1;
                createCar();
            }
        }
    }

    /**
     * Does nothing while mCarAnim is null, which is the state after clear.
     */
    private void createCar() {
        if (mCarAnim != null) {
            final CarActor mCarActor = new CarActor(mCarAnim, carWidth, carHeight);
            // Each car starts just past the right edge, 107 dp below the top, at half scale.
            mCarActor.setPosition(screenWidth, screenHeight - DisplayUtil.DpToPx(107f) - carHeight);
            mCarActor.setScale(0.5f, 0.5f);
            // With points [0, 1, 2, 3] each segment lasts 1 s: first move to 33 dp while growing
            // to full size, then a linear move to 130 dp, then off the left edge at -170 dp.
            MoveToAction action1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(DisplayUtil.DpToPx(33f), screenHeight - DisplayUtil.DpToPx(180f) - carHeight, mTimePoints[1] - mTimePoints[0], Interpolation.pow2Out);
            ScaleToAction action2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1, 1, mTimePoints[1] - mTimePoints[0], Interpolation.pow2Out);
            com.badlogic.gdx.scenes.scene2d.actions.ParallelAction action1and2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(action1, action2);
            MoveToAction action3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(DisplayUtil.DpToPx(130f), screenHeight - DisplayUtil.DpToPx(240f) - carHeight, mTimePoints[2] - mTimePoints[1]);
            MoveToAction action4 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(-DisplayUtil.DpToPx(170f), screenHeight - DisplayUtil.DpToPx(380f) - carHeight, mTimePoints[3] - mTimePoints[2], Interpolation.fastSlow);
            // The last step removes the car and ends the animation only when no other car is still
            // outstanding.
            com.badlogic.gdx.scenes.scene2d.Action action5 = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                @Override
                public void run() {
                    mCarActor.remove();
                    unEndCount--;
                    if (unEndCount <= 0) {
                        GiftManager.getInstance().curReqGif = null;
                        onAnimEnd();
                    }
                }
            });
            SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(action1and2, action3, action4, action5);
            mCarActor.addAction(sequence);
            mStage.addActor(mCarActor);
            // toBack places the new car behind every earlier child of the stage root.
            mCarActor.toBack();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            // Clears every actor on the stage, not only the cars.
            mStage.clear();
        }
        time = 0;
        sendCount = 0;
        unEndCount = 0;
        mCarAnim = null;
    }
}
