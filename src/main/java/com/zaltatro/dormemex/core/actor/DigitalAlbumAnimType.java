/*
 * Plays a digital-album gift. setConfig reads config.txt from the gift's resource directory,
 * converts its dp sizes and offsets to pixels, and takes the record texture from the shared
 * texture cache. The cover starts as a bundled default avatar, and a background load may replace
 * it with the image named by the request's first argument. Once the actor is on the stage, draw
 * works as a scheduler: it moves the current request's giftCount into two counters and, once per
 * interval, spawns a record and a cover actor at one random spot. Each pair runs its own scene2d
 * actions, and the last cover to finish clears the current request and calls onAnimEnd.
 */
package com.zaltatro.dormemex.core.actor;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zaltatro.dormemex.GdxLoadBitmapManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.LibGDXStage;
import com.zaltatro.dormemex.core.bitmap.GdxLoadBitmapBean;
import com.zaltatro.dormemex.core.config.DigitalAlbumConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

/**
 * 数字专辑动画逻辑类
 */
public class DigitalAlbumAnimType extends BaseActor {
    private final String TAG = getClass().getSimpleName();
    private DigitalAlbumConfig mConfig;
    private Stage mStage;
    private TextureRegion mCoverTextureRegion;
    private TextureRegion mRecordTextureRegion;
    /**
     * Screen size is read once in the constructor and only bounds the random spawn positions.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Gifts still waiting to spawn a record/cover pair; draw adds to it and createActor takes one
     * off per spawn.
     */
    private int mNotsendCount;
    /**
     * Pairs whose cover sequence has not yet finished; when it drops to zero the whole animation
     * ends.
     */
    private int mNotFinishCount;

    /**
     * Seconds between spawns, copied from the config in setupConfig and compared against summed
     * frame delta times.
     */
    private float mInterval;
    private float mTime;

    public DigitalAlbumAnimType(Stage stage) {
        mStage = stage;
        mScreenWidth = Gdx.graphics.getWidth();
        mScreenHeight = Gdx.graphics.getHeight();
    }

    @Override
    public void setConfig(final ReqGift reqGift) {
        super.setConfig(reqGift);
        // Without a download item or request, the current request is cleared and a config failure
        // is reported; nothing joins the stage.
        if(item == null || reqGift == null){
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }
        String giftPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
        mConfig = JsonUtil.parse(FileUtils2.reader(giftPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt")), DigitalAlbumConfig.class);
        // Both images need positive sizes and the record needs a non-empty second image name. Any
        // other config removes the gift's resources and reports a parse failure.
        if (mConfig!= null && mConfig.cover != null && mConfig.cover.imageWidth > 0 && mConfig.cover.imageHeight > 0 &&
                mConfig.record != null && mConfig.record.imageWidth > 0 && mConfig.record.imageHeight > 0 && !TextUtils.isEmpty(mConfig.record.imageName2)) {
            try {
                // Runs before the cover load is queued, so the loader is asked for a cover size
                // already in pixels.
                setupConfig();
                // Covers spawned before the remote image arrives draw this avatar.
                mCoverTextureRegion = new TextureRegion(new Texture(Gdx.files.internal("fx_default_avatar.png")));
                mRecordTextureRegion = initTextureRegion(giftPath,mConfig.record.imageName2);
                // If either region is null, only the current request is cleared and no actor is
                // added.
                if(mCoverTextureRegion != null && mRecordTextureRegion != null){
                    // An empty first argument keeps the default avatar for the whole run.
                    if(reqGift.args != null && !TextUtils.isEmpty(reqGift.args[0])){
                        // The bitmap is loaded on the executor, and the texture is built in a
                        // postRunnable because libGDX textures must be created on the render
                        // thread.
                        LibGDXStage.sExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!Thread.interrupted() && GdxLoadBitmapManager.getInstance().getLoadBitmapCallback() != null) {
                                        final Bitmap[] bitmapResult = GdxLoadBitmapManager.getInstance().getLoadBitmapCallback().loadImage(new GdxLoadBitmapBean[]{new GdxLoadBitmapBean(reqGift.args[0], mConfig.cover.imageWidth, mConfig.cover.imageHeight)});
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The field is swapped before the old region is
                                                // disposed, so a cover drawn afterwards never reads
                                                // a disposed texture. Covers read the field on every
                                                // frame, so covers already on screen switch image
                                                // too.
                                                TextureRegion oldCover = mCoverTextureRegion;
                                                mCoverTextureRegion = new TextureRegion(GdxBitmapUtil.bitmapToTexture(bitmapResult[0]));
                                                disposeRegion(oldCover);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // A failed load is only printed, and the default avatar stays.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Joining the stage makes draw run every frame, and that is what drives
                    // spawning.
                    mStage.addActor(this);
                    onSuccess();
                }else{
                    GiftManager.getInstance().curReqGif = null;
                }
            } catch (Exception e) {
                // This also catches setupConfig failures, such as a positionPoints array with too
                // few entries.
                e.printStackTrace();
                GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
                GiftManager.getInstance().curReqGif = null;
                onLoadResFail();
            }
       } else {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
        }
    }

    /**
     * Converts the config in place from dp to pixels. The cover uses four offsets (start, fade-in
     * move, second move, exit move) and the record uses three (start, first move, second move).
     */
    private void setupConfig() {
        mConfig.cover.imageWidth = DisplayUtil.DpToPx(mConfig.cover.imageWidth);
        mConfig.cover.imageHeight = DisplayUtil.DpToPx(mConfig.cover.imageHeight);
        int[] coverPositionPoints = mConfig.cover.positionPoints;
        coverPositionPoints[0] = DisplayUtil.DpToPx(coverPositionPoints[0]);
        coverPositionPoints[1] = DisplayUtil.DpToPx(coverPositionPoints[1]);
        coverPositionPoints[2] = DisplayUtil.DpToPx(coverPositionPoints[2]);
        coverPositionPoints[3] = DisplayUtil.DpToPx(coverPositionPoints[3]);
        mConfig.cover.positionPoints = coverPositionPoints;

        mConfig.record.imageWidth = DisplayUtil.DpToPx(mConfig.record.imageWidth);
        mConfig.record.imageHeight = DisplayUtil.DpToPx(mConfig.record.imageHeight);
        int[] recordPositionPoints = mConfig.record.positionPoints;
        recordPositionPoints[0] = DisplayUtil.DpToPx(recordPositionPoints[0]);
        recordPositionPoints[1] = DisplayUtil.DpToPx(recordPositionPoints[1]);
        recordPositionPoints[2] = DisplayUtil.DpToPx(recordPositionPoints[2]);
        mConfig.record.positionPoints = recordPositionPoints;

        mInterval = mConfig.interval;
    }

    /**
     * Keeps the rightmost point either actor reaches on screen. Example: width 1080, record reach
     * 700 and cover reach 800 give x in [0, 280], inclusive.
     */
    private int getRandomX() {
        int maxX = Math.max(getMaxRecordX(), getMaxCoverX());
        return MathUtils.random(0, mScreenWidth - maxX);
    }

    /**
     * Both actors share y and move only horizontally, so the taller image alone bounds y. Example:
     * height 1920, heights 300 and 400 give y in [0, 1520].
     */
    private int getRandomY() {
        int maxHeight = Math.max(mConfig.record.imageHeight, mConfig.cover.imageHeight);
        return MathUtils.random(0, mScreenHeight - maxHeight);
    }

    /**
     * Rightmost edge relative to x. Example: offsets 20, 100, 50, 200 and width 150 give 520.
     */
    private int getMaxCoverX(){
        return mConfig.cover.positionPoints[0] + mConfig.cover.positionPoints[1] + mConfig.cover.positionPoints[2] +
                mConfig.cover.positionPoints[3] + mConfig.cover.imageWidth;
    }

    /**
     * Sums the record's start offset, its two moving offsets, and its width.
     */
    private int getMaxRecordX(){
        // Example: offsets 10, 120, 40 and width 200 give 370.
        return mConfig.record.positionPoints[1] + mConfig.record.positionPoints[0] + mConfig.record.positionPoints[2] + mConfig.record.imageWidth;
    }

    /**
     * Returns null when the cache yields no texture for the name.
     */
    private TextureRegion initTextureRegion(String giftPath, String imgName) {
        Texture texture = GdxTextrueCache.getInstance().get(giftPath + File.separator + GifConfig.INSTANCE.changeResName(imgName));
        return texture != null ? new TextureRegion(texture) : null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A positive giftCount on the current request is passed negated to modifyDisplayGiftCount
        // and added to both counters. Gifts arriving mid-run therefore extend the same run.
        if (GiftManager.getInstance().curReqGif != null && GiftManager.getInstance().curReqGif.giftCount > 0) {
            long orderNum = GiftManager.getInstance().curReqGif.giftCount;
            GiftManager.getInstance().modifyDisplayGiftCount(-orderNum);
            mNotsendCount += orderNum;
            mNotFinishCount += orderNum;
        }

        // At most one pair spawns per frame, and the timer restarts from 0, dropping any
        // overshoot. Example: interval 0.5 and 3 pending give about one pair every 0.5 s.
        mTime += Gdx.graphics.getDeltaTime();
        if (mTime > mInterval && mNotsendCount > 0) {
            mTime = 0;
            createActor();
        }
    }

    /**
     * The record is added first, so the cover, added later to the same stage, draws above it.
     */
    private void createActor(){
        mNotsendCount--;
        int y = getRandomY();
        int x = getRandomX();

        //胶片
        initRecord(x, y);
        //封面
        initCover(x, y);

    }

    /**
     * Timeline: hide, fade in while moving offset 1 over time 0, hold for time 1 (a zero move acts
     * as a delay), move offset 2 over time 2, then move offset 3 while fading out over time 3,
     * then remove.
     */
    private void initCover(int x, int y) {
        final int[] positionPoints = mConfig.cover.positionPoints;
        final float[] timePoints = mConfig.cover.timePoints;
        final float alphaInDuration = mConfig.cover.alphaInDuration;
        final CoverActor coverActor = new CoverActor();
        coverActor.setPosition(positionPoints[0]  + x, y);
        // A zero-length fade-out makes the cover invisible on its first frame, so the fade-in
        // starts from zero alpha.
        final AlphaAction alpha = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.0F);
        AlphaAction alphaIn = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(alphaInDuration);
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(positionPoints[1], 0.0F,  timePoints[0]);
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0.0F, 0.0F, timePoints[1]);
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(positionPoints[2], 0.0F,  timePoints[2]);
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move4 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(positionPoints[3], 0.0F, timePoints[3]);
        AlphaAction alphaOut = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(timePoints[3]);
        // A parallel step ends only when both of its actions end, so a long alphaInDuration delays
        // the rest of the cover's timeline.
        SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alpha, com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(alphaIn, move1), move2, move3, com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(move4, alphaOut), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        coverActor.remove();
                        // Only covers count down mNotFinishCount, so the end of the animation
                        // follows the last cover, not the last record.
                        mNotFinishCount--;
                        if (mNotFinishCount == 0) {
                            GiftManager.getInstance().curReqGif = null;
                            onAnimEnd();
                        }
                    }
                }
        ));
        coverActor.addAction(sequence);
        mStage.addActor(coverActor);

    }

    private void initRecord(int x, int y) {
        final RecordActor recordActor = new RecordActor(mRecordTextureRegion);
        final int[] positionPoints = mConfig.record.positionPoints;
        final float[] timePoints = mConfig.record.timePoints;
        final float totalDuration = mConfig.totalDuration;
        // Example: an appearDuration of 1.0 gives a 0.7 s hidden wait.
        final float appearDuration = mConfig.record.appearDuration - 0.3f;
        recordActor.setPosition(positionPoints[0] + x, y);

        // The record stays hidden through the appear wait, then pops in at once through a
        // zero-length fade-in.
        final AlphaAction alpha = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.0F);
        //扩散闪现
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction appearAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0.0F, 0.0F, appearDuration);

        AlphaAction alphaIn = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.0F);
        //向右出现
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(positionPoints[1], 0.0F,  timePoints[0]);
        //停留
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0.0F, 0.0F, timePoints[1]);
        //继续向右移动
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction move3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(positionPoints[2], 0.0F,  timePoints[2]);
        //里面作旋转
        //出现时已经过了一部分[0.3]，剩余时间需扣除出现及各段移动的时间
        float recordTime = totalDuration - appearDuration - timePoints[0] - timePoints[1] - timePoints[2];
        // Example: total 5, appear 0.7 and times 1, 0.5, 1 give a 1.8 s hold. If the moves already
        // fill the total, no extra hold is added.
        if(recordTime < 0){
            recordTime = 0;
        }
        com.badlogic.gdx.scenes.scene2d.actions.MoveByAction timeAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0.0F, 0.0F, recordTime);

        // With reverse set, the interpolation runs from end to start, so the record turns from 270
        // degrees back to its initial rotation of 0 over totalDuration.
        RotateToAction rotateToAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(270.0F, totalDuration);
        rotateToAction.setReverse(true);
        SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alpha,appearAction, alphaIn, move1, move2, move3, timeAction, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        recordActor.remove();
                    }
                }
        ));

        // Rotation and movement run together. Without clamping, the sequence lasts exactly
        // totalDuration, so removal coincides with the end of the spin.
        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction parallel = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(rotateToAction, sequence);
        recordActor.addAction(parallel);
        mStage.addActor(recordActor);
    }

    public static boolean isAlbum(String actionId, int isAlbum) {
        // A null or empty actionId falls back to the flag alone.
        return (!TextUtils.isEmpty(actionId) && (actionId.equals("digitAlbum") || actionId.equals("anchorAlbum"))) || isAlbum > 0;
    }

    /**
     * Resets both counters, disposes the cover texture and drops the texture references. The
     * stage is cleared only when present.
     */
    @Override
    public void clear() {
        super.clear();
        if (mStage != null) {
            // Removes every actor still on the stage, including running records and covers and
            // this actor.
            mStage.clear();
        }
        mNotsendCount = 0;
        mNotFinishCount = 0;
        // The record region is only dropped, not disposed, because its texture came from the
        // shared cache. The cover texture was created here, so it is disposed.
        mRecordTextureRegion = null;
        disposeRegion(mCoverTextureRegion);
        mCoverTextureRegion = null;
    }

    /**
     * Draws at the pixel size from the config rather than the texture size. The origin at the
     * image centre makes the rotation spin the record about its middle.
     */
    private class RecordActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        private TextureRegion mTextureRegion;

        public RecordActor(TextureRegion textureRegion) {
            mTextureRegion = textureRegion;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            com.badlogic.gdx.graphics.Color color = getColor();
            // Multiplying by parentAlpha lets the fade actions show.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            batch.draw(mTextureRegion, getX(), getY(), mConfig.record.imageWidth / 2, mConfig.record.imageHeight / 2,
                    mConfig.record.imageWidth, mConfig.record.imageHeight, getScaleX(), getScaleY(), getRotation());
        }
    }
    /**
     * Reads mCoverTextureRegion on every frame, so a cover swapped in by the loader appears at
     * once in every live cover.
     */
    private class CoverActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            com.badlogic.gdx.graphics.Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            batch.draw(mCoverTextureRegion, getX(), getY(), mConfig.cover.imageWidth / 2, mConfig.cover.imageHeight / 2,
                    mConfig.cover.imageWidth, mConfig.cover.imageHeight, getScaleX(), getScaleY(), getRotation());
        }
    }
}
