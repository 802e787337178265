/*
 * Plays a light-burst gift effect whose bursts run around the border of the screen. setConfig
 * reads a JSON config from the gift's resource directory and sizes a grid of burst cells to the
 * screen. It then loads the frame textures through initAnimation and starts playLightBurst.
 * playLightBurst drives a separate full-screen LightBurstActor with a timed action chain: the
 * bottom row fans out from the centre, both side columns climb upward, the top row closes in from
 * the edges, and then every cell bursts at once. The shared GiftManager.curReqGif is cleared on
 * each failure and when the effect ends.
 */
package com.zaltatro.dormemex.core.actor;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.LightBurstConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.dormemex.util.MD5Utils;

import java.io.File;

// 点光爆炸
public class LightBurstType extends BaseActor {

    private final Stage mStage;
    private Animation<TextureRegion> mLightBurstAnim;
    private final int screenWidth;
    private final int screenHeight;

    /**
     * Delay placed before every step of the border chain, so each bottom or top column group and
     * each side row starts one interval after the previous step.
     */
    private final float interval;// 爆破时间间隔
    /**
     * Kept odd at 9 so the horizontal passes can pair column n with column 8 - n and leave column
     * 4 to burst alone.
     */
    private final int widthBurstNum;// 横向屏幕总共爆破的数量
    /**
     * Number of side rows strictly between the bottom row and the top row.
     */
    private int heightBurstNum;// 纵向屏幕总共爆破的数量
    private float burstWidth;// 点光爆炸 宽
    private float burstHeight;// 点光爆炸 高
    /**
     * Extra vertical gap added between side rows so that the last side row ends exactly where the
     * top row begins.
     */
    private float heightOffset;// 纵向屏幕爆破的间距

    public LightBurstType(Stage stage) {
        widthBurstNum = 9;
        interval = 0.06153846F;
        mStage = stage;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        burstWidth = 0;
        burstHeight = 0;
    }

    @Override
    public void setConfig(ReqGift reqGift) {
        super.setConfig(reqGift);
        if (item == null || reqGift == null) {// 配置文件有异常
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }
        // The config file name is the MD5 hash of "config.txt", inside the item's animation
        // directory.
        final String fileContent = FileUtils2.reader(GifConfig.INSTANCE.animResRootPath + item.animDirPath + "/" + MD5Utils.getMd5("config.txt"));
        LightBurstConfig mConfig = JsonUtil.parse(fileContent, LightBurstConfig.class);
        // A bad config removes the gift's stored resources by id, unlike the null-item branch
        // above, which removes nothing.
        if (mConfig == null || mConfig.frameCount <= 0 || TextUtils.isEmpty(mConfig.frameDirName) || mConfig.imageHeight <= 0 || mConfig.imageWidth <= 0) {// 配置文件有异常
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return;
        }
        try {
            // Integer division, e.g. 1080 / 9 = 120; any remainder is dropped, so the row can fall
            // a few pixels short of the screen width.
            burstWidth = screenWidth / widthBurstNum;
            // Keeps the frame image's aspect ratio: a 100 x 150 dp image with a 120 px cell gives
            // a cell about 180 px high.
            burstHeight = burstWidth * DisplayUtil.DpToPx(mConfig.imageHeight) / DisplayUtil.DpToPx(mConfig.imageWidth);
            // With a 1920 px screen and 180 px cells, 1920 / 180 = 10.67 truncates to 10 cells;
            // subtracting the bottom and top rows leaves 8 side rows.
            heightBurstNum = (int) (screenHeight / burstHeight) - 2;
            // Spreads the leftover height over the side rows: (1920 - 10 * 180) / 8 = 15. Side
            // rows then sit at 195, 390, ... 1560, and the eighth ends at 1740, where the top row
            // starts.
            heightOffset = (screenHeight - (heightBurstNum + 2) * burstHeight) / heightBurstNum;
            // Per-frame duration is the total image duration divided by the frame count.
            mConfig.framerate = mConfig.imageDuration / mConfig.frameCount;
            String animDirAbsolutePath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
            mLightBurstAnim = initAnimation(mConfig.frameCount, mConfig.framerate,animDirAbsolutePath + File.separator +mConfig.frameDirName);
            // This actor joins the stage before playback; the LightBurstActor that actually draws
            // the bursts is added separately at the end of playLightBurst.
            mStage.addActor(this);
            onSuccess();// 动画解析成功
            playLightBurst();
        } catch (Exception e) {
            e.printStackTrace();
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }

    /**
     * Loads frames 1 to frameCount in order, mapping each name through changeResName and taking
     * RGBA8888 textures from the shared cache. The first missing file throws, so a partial
     * animation is never returned.
     */
    public Animation<TextureRegion> initAnimation(int frameCount, float frameRate, String path) throws Exception {
        Array<TextureRegion> animTexList = new Array<>();
        for (int i = 1; i <= frameCount; i++) {
			String filePath = path + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
			if(FileUtils2.isFileExist(filePath)){
				TextureRegion textureRegion = new TextureRegion(GdxTextrueCache.getInstance().get(filePath, Pixmap.Format.RGBA8888));
				animTexList.add(textureRegion);
			}else{
				throw new Exception();
			}
        }
        return new Animation<TextureRegion>(frameRate, animTexList);
    }

    private void playLightBurst() {
        // The current request supplies animDuration for the end timer; if it or the animation is
        // missing, nothing is scheduled.
        final ReqGift reqGift = GiftManager.getInstance().curReqGif;
        if (mLightBurstAnim == null || reqGift == null) {
            GiftManager.getInstance().curReqGif = null;
            return;
        }
        final LightBurstActor lightBurstActor = new LightBurstActor();
        lightBurstActor.setX(0);
        lightBurstActor.setY(0);
        lightBurstActor.setWidth(screenWidth);
        lightBurstActor.setHeight(screenHeight);
        // 9 / 2 = 4, so each horizontal pass has 5 steps, which is why the arrays hold
        // burstZoneNum + 1 actions.
        final int burstZoneNum = widthBurstNum / 2;// 横向屏幕爆破区域的组数
        com.badlogic.gdx.scenes.scene2d.Action[] xLeftActions = new com.badlogic.gdx.scenes.scene2d.Action[burstZoneNum + 1];

        boolean isNeedOnceMidBurst = true;
        // 横向屏幕动画，由中间位置向两边扩散开来
        for (int i = 0; i <= burstZoneNum; i++) {
            // i = 0 gives n = 4, the centre column alone; i = 1 pairs columns 3 and 5; the pass
            // ends at i = 4 with columns 0 and 8.
            final int n = burstZoneNum - i;
            com.badlogic.gdx.scenes.scene2d.Action taskAction;
            if (isNeedOnceMidBurst) {// 横向爆破数为奇数，中间点只爆破一个
                isNeedOnceMidBurst = false;
                taskAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        lightBurstActor.playOneByOneBurst(n * burstWidth, 0, burstWidth, burstHeight, mLightBurstAnim);
                    }
                });
            } else {
                taskAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        lightBurstActor.playOneByOneBurst(n * burstWidth, 0, burstWidth, burstHeight, mLightBurstAnim);
                        lightBurstActor.playOneByOneBurst((widthBurstNum - n - 1) * burstWidth, 0, burstWidth, burstHeight, mLightBurstAnim);
                    }
                });
            }
            xLeftActions[i] = Actions.delay(interval, taskAction);
        }
        com.badlogic.gdx.scenes.scene2d.Action[] yLeftActions = new com.badlogic.gdx.scenes.scene2d.Action[heightBurstNum];
        // 屏幕左右两边向上移动
        for (int i = 0; i < heightBurstNum; i++) {
            // Counting starts at 1 so the bottom row at y = 0 is not repeated; row n sits at y = n
            // * (burstHeight + heightOffset).
            final int n = i + 1;
            final com.badlogic.gdx.scenes.scene2d.Action taskAction = Actions.run(new Runnable() {
                @Override
                public void run() {
                    lightBurstActor.playOneByOneBurst(0, n * (burstHeight + heightOffset), burstWidth, burstHeight, mLightBurstAnim);
                    lightBurstActor.playOneByOneBurst(screenWidth - burstWidth, n * (burstHeight + heightOffset), burstWidth, burstHeight, mLightBurstAnim);
                }
            });
            yLeftActions[i] = Actions.delay(interval, taskAction);
        }
        com.badlogic.gdx.scenes.scene2d.Action[] xTopActions = new com.badlogic.gdx.scenes.scene2d.Action[burstZoneNum + 1];
        // 横向屏幕动画，由两边向中间位置合拢
        for (int i = 0; i <= burstZoneNum; i++) {
            final int n = i;
            com.badlogic.gdx.scenes.scene2d.Action taskAction;
            // At n = 4, widthBurstNum - n - 1 is also 4, so only one burst is played to avoid
            // drawing the centre cell twice.
            if (n == burstZoneNum) {// 中间那个爆破点只爆破一个
                taskAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        lightBurstActor.playOneByOneBurst(n * burstWidth, screenHeight - burstHeight, burstWidth, burstHeight, mLightBurstAnim);
                    }
                });
            } else {
                taskAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        lightBurstActor.playOneByOneBurst(n * burstWidth, screenHeight - burstHeight, burstWidth, burstHeight, mLightBurstAnim);
                        lightBurstActor.playOneByOneBurst((widthBurstNum - n - 1) * burstWidth, screenHeight - burstHeight, burstWidth, burstHeight, mLightBurstAnim);
                    }
                });
            }
            xTopActions[i] = Actions.delay(interval, taskAction);
        }
        // The final step calls playAllBurst on every bottom, top and side cell, using the same
        // positions as the earlier passes.
        final com.badlogic.gdx.scenes.scene2d.Action playAllBurstAction = Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < widthBurstNum; i++) {
                    lightBurstActor.playAllBurst(i * burstWidth, screenHeight - burstHeight, burstWidth, burstHeight, mLightBurstAnim);
                    lightBurstActor.playAllBurst(i * burstWidth, 0, burstWidth, burstHeight, mLightBurstAnim);
                }
                for (int i = 0; i < heightBurstNum; i++) {
                    lightBurstActor.playAllBurst(0, (burstHeight + heightOffset) * (i + 1), burstWidth, burstHeight, mLightBurstAnim);
                    lightBurstActor.playAllBurst(screenWidth - burstWidth, (i + 1) * (burstHeight + heightOffset), burstWidth, burstHeight, mLightBurstAnim);
                }
            }
        });
        // Runs in parallel with the burst chain, so the actor is removed and onAnimEnd fires after
        // animDuration, however far the chain has progressed.
        com.badlogic.gdx.scenes.scene2d.Action animEndAction = Actions.delay(reqGift.animDuration, Actions.run(new Runnable() {
            @Override
            public void run() {
                lightBurstActor.remove();
                GiftManager.getInstance().curReqGif = null;
                onAnimEnd();
            }
        }));
        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction finalAction = Actions.parallel(
                animEndAction,
                Actions.sequence(
                        Actions.sequence(xLeftActions),
                        Actions.sequence(yLeftActions),
                        Actions.sequence(xTopActions),
                        playAllBurstAction
                )
        );
        lightBurstActor.addAction(finalAction);
        mStage.addActor(lightBurstActor);
    }

    @Override
    public void clear() {
        super.clear();
        // Stage.clear removes every actor and action on the shared stage, not only this one;
        // nulling the animation makes a later playLightBurst return early.
        if (mStage != null)
            mStage.clear();
        mLightBurstAnim = null;
    }
}
