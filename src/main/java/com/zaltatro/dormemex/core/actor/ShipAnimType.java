/*
 * Plays a gift animation in which sailing ships cross the screen, one ship for each gift unit.
 * setConfig reads a JSON config from the gift's resource directory, checks the ship image and the
 * wave frames, converts the dp sizes to pixels, builds the wave Animation and adds this actor to
 * the stage. Each draw call moves any pending gift count from GiftManager into sendCount and
 * unEndCount, then spawns at most one ship once the interval has passed. Each ship runs parallel
 * move and scale actions and decrements unEndCount when it is removed; at zero the current request
 * is cleared and onAnimEnd fires.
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
import com.zaltatro.dormemex.core.config.ShipAnimTypeConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

/**
 * 心动帆船
 */
public class ShipAnimType extends BaseActor {
    private Stage mStage;
    private ShipAnimTypeConfig mConfig;
    private TextureRegion mShipText;
    private Animation<TextureRegion> mWaveAnim;
    /**
     * Seconds between ship spawns; the default applies only until setupConfig replaces it with the
     * config value.
     */
    private float interval = 0.3f;
    //时间计算
    private float time = 0;
    /**
     * Ships still waiting to be spawned; draw adds gift counts here and each spawn takes one off.
     */
    private int sendCount = 0;
    //接触未结束动画个数
    private int unEndCount = 0;
    /**
     * Pixel sizes computed by setupConfig from the config's dp values.
     */
    private float mWaveWidth, mWaveHeight, mShipWidth, mShipHeight;
    private int screenWidth, screenHeight;

    public ShipAnimType(Stage stage) {
        super();
        this.mStage = stage;
        // Screen size is read once here and sets every waypoint of the ship path in createShip.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
    }

    @Override
    public void setConfig(ReqGift reqGift) {
        super.setConfig(reqGift);
        // Without an item or request nothing can be resolved, so the request is dropped and the
        // config-download failure callback fires.
        if (item == null || reqGift == null) {
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }
        // The config lives at the resource root, then the gift's animDirPath, then the name
        // returned by changeResName for config.txt.
        String configPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");
        mConfig = JsonUtil.parse(FileUtils2.reader(configPath), ShipAnimTypeConfig.class);
        // Every required name must be present and every size and frameCount positive; frameCount >
        // 0 also keeps the framerate division in setupConfig off zero. An invalid config makes the
        // gift's resources get removed before the parse-failure callback.
        if (mConfig == null || mConfig.ship == null || (TextUtils.isEmpty(mConfig.ship.imageName2))
                || (mConfig.wave == null || mConfig.wave.frameCount <= 0 || TextUtils.isEmpty(mConfig.wave.frameDirName) || mConfig.wave.imageHeight <= 0 || mConfig.wave.imageWidth <= 0)
                || mConfig.ship.imageHeight <= 0 || mConfig.ship.imageWidth <= 0) {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return;
        }
        try {
            String shipText = GifConfig.INSTANCE.animResRootPath + item.animDirPath + File.separator + GifConfig.INSTANCE.changeResName(mConfig.ship.imageName2);
            boolean isShipExist = FileUtils2.isFileExist(shipText);
            if (!isShipExist) {
                // A missing ship image is thrown into the catch so it shares the resource-load
                // failure path with missing wave frames.
                throw new Exception();
            }

            // setupConfig must run before initAnimation because it computes wave.framerate, which
            // becomes the frame duration.
            setupConfig(mConfig);
            String waveTexDirPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath + File.separator + mConfig.wave.frameDirName;
            mShipText = new TextureRegion(GdxTextrueCache.getInstance().get(shipText));
            mWaveAnim = initAnimation(mConfig.wave.frameCount, mConfig.wave.framerate, waveTexDirPath);
            // The actor joins the stage only after every texture has loaded, so draw never spawns
            // ships without resources.
            mStage.addActor(this);
            onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }


    private void testConfig(ShipAnimTypeConfig configBean) {
        configBean.interval = 0.3f;
        configBean.wave.imageDuration = 0.67f;
    }

    private void setupConfig(ShipAnimTypeConfig configBean) {
        // Seconds per frame, e.g. an imageDuration of 0.67 over 10 frames gives 0.067 s per frame.
        configBean.wave.framerate = configBean.wave.imageDuration / configBean.wave.frameCount;
        interval = configBean.interval;

        mWaveWidth = DisplayUtil.DpToPx(configBean.wave.imageWidth);
        mWaveHeight = DisplayUtil.DpToPx(configBean.wave.imageHeight);

        mShipWidth = DisplayUtil.DpToPx(configBean.ship.imageWidth);
        mShipHeight = DisplayUtil.DpToPx(configBean.ship.imageHeight);
    }

    /**
     * 初始化动画播放数据。
     */
    public Animation<TextureRegion> initAnimation(int framesNum, float rate, String path) throws Exception {
        Array<TextureRegion> animTexList = new Array<TextureRegion>();
        // Frames are read as 1.png up to framesNum.png, each name passed through changeResName;
        // any missing frame throws, so a partial set never builds an Animation.
        for (int i = 1; i <= framesNum; i++) {
            String tempPath = path + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
            boolean isFilenameExist = FileUtils2.isFileExist(tempPath);
            if (!isFilenameExist) {
                throw new Exception();
            } else {
                TextureRegion texReg = new TextureRegion(GdxTextrueCache.getInstance().get(tempPath));//加载本地纹理
                animTexList.add(texReg);
            }
        }
        return new Animation<TextureRegion>(rate, animTexList);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        try {
            // draw also acts as the per-frame update: the request's gift count is taken,
            // subtracted through modifyDisplayGiftCount and added to both counters.
            if (GiftManager.getInstance().curReqGif != null && GiftManager.getInstance().curReqGif.giftCount > 0) {
                long curGiftCount = GiftManager.getInstance().curReqGif.giftCount;
                GiftManager.getInstance().modifyDisplayGiftCount(-curGiftCount);
                sendCount += curGiftCount;
                unEndCount += curGiftCount;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // time resets to 0 rather than dropping by interval, so spawns drift a little late, e.g.
        // interval 0.3 at about 0.0167 s per frame gives one ship roughly every 0.317 s.
        time += Gdx.graphics.getDeltaTime();
        if (time > interval) {
            time = 0;
            if (sendCount > 0) {
                sendCount--;
                createShip();
            }
        }
    }

    /**
     * 创建帆船
     */
    private void createShip() {
        // Returns quietly before resources load or after clear has dropped them.
        if (mShipText == null || mWaveAnim == null) {
            return;
        }
        final ShipActor shipActor = new ShipActor(mShipText, mWaveAnim, mWaveWidth, mWaveHeight, mShipWidth, mShipHeight);
        // Starts off the left edge at half scale, e.g. on a 1080x1920 screen at x = -720, y = 1600
        // minus half the ship height.
        shipActor.setPosition(-screenWidth * 2 / 3.0f, screenHeight * 5 / 6.0f - mShipHeight / 2);
        shipActor.setScale(0.5f);

        // Three one-second moves zigzag down the screen; on a 1080-wide screen x goes to 360, then
        // -360, then 0 at half height.
        MoveToAction action1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(screenWidth / 3.0f, screenHeight * 3 / 4.0f - mShipHeight / 2, 1);
        MoveToAction action2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(-screenWidth / 3.0f, screenHeight * 2 / 3.0f - mShipHeight / 2, 1);
        MoveToAction action3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(0, screenHeight / 2.0f, 1);
        com.badlogic.gdx.scenes.scene2d.Action endAction1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                // The wave animation starts only when the three-second zigzag has finished.
                shipActor.setIsPlayWaveAnim(true);
            }
        });
        SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(action1, action2, action3, endAction1);

        ScaleToAction scaleAction2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1.0f, 1);
        // Two one-second scales to full size give a 2 s scale track that runs in parallel.
        com.badlogic.gdx.scenes.scene2d.Action actionDelay2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(2, scaleAction2);
        MoveToAction action4 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(screenWidth, screenHeight / 2.0f, 0.5f);
        // Four repeats of a 0.5 s move give 2 s before endAction2 runs.
        com.badlogic.gdx.scenes.scene2d.Action actionDelay3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(4, action4);
        com.badlogic.gdx.scenes.scene2d.Action endAction2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                shipActor.remove();
                unEndCount--;
                // Only the last unfinished ship ends the whole gift animation and clears the
                // current request.
                if (unEndCount <= 0) {
                    GiftManager.getInstance().curReqGif = null;
                    onAnimEnd();
                }
            }
        });
        SequenceAction sequence2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(actionDelay3, endAction2);
        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction parallelAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(sequence, actionDelay2, sequence2);

        shipActor.addAction(parallelAction);
        mStage.addActor(shipActor);
        // Puts the ship behind the other actors on the stage.
        shipActor.toBack();
    }

    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            // Clears the whole stage, which includes this actor, and then resets the counters and
            // resources so later createShip calls return early.
            mStage.clear();
        }
        time = 0;
        sendCount = 0;
        unEndCount = 0;
        mShipText = null;
        mWaveAnim = null;
    }
}
