/*
 * Builds and plays a one-shot label announcement for a gift request. setConfig reads config.txt
 * from the gift's animation folder into a LabelConfig, turns its dp sizes into screen pixels, and
 * creates four child actors: a looping star animation, a looping label animation, a static
 * background image and a text bitmap made from the request arguments. The actor then adds itself
 * to the stage, at once or after a delay when loading was slow, and reports success or one of
 * three failure callbacks. Each draw advances a shared clock, starts each child's fade sequence
 * once (with a rise for label and text), and removes the children when the configured duration is
 * reached; clear disposes the text texture and resets clock and child references.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.LibGDXStage;
import com.zaltatro.dormemex.core.config.LabelConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.GdxBitmapUtil;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

/**
 * DESC: 标签显示
 */

public class LabelAnimType extends BaseActor {

    /**
     * Stage that receives this actor and its four children; doAnim adds to it and clear empties
     * it.
     */
    private Stage mStage;
    /**
     * Screen size is read once at construction; setupConfig uses it to center the children and to
     * stretch background and star.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private LabelConfig mConfig;

    /**
     * Holds the uptime at the start of setConfig, then is overwritten with the elapsed load time
     * in ms, which also becomes the delay before showing.
     */
    private long mLoadResDuration;

    /**
     * Seconds accumulated while a request is current; compared with mConfig.imageDuration to end
     * the show, and reset to 0 by clear.
     */
    private float mStateTime;

    /**
     * Vertical offset added to every centered y; at 0 everything is centered exactly.
     */
    private int sMarginBottom = 0;

    private ImgActor mBackgroundActor;
    private CommonActor mStarActor;
    private CommonActor mLabelActor;
    private ImgActor mInfoActor;

    public LabelAnimType(Stage stage) {
        mStage = stage;
        mScreenWidth = Gdx.graphics.getWidth();
        mScreenHeight = Gdx.graphics.getHeight();
    }


    @Override
    public void setConfig(final ReqGift request) {
        super.setConfig(request);
        // Without a running libGDX app or the shared executor the method returns with no success
        // or failure callback and leaves curReqGif untouched.
        if (Gdx.app == null || LibGDXStage.sExecutorService == null) {
            return;
        }

        mLoadResDuration = SystemClock.uptimeMillis();

        // Clearing curReqGif matters because draw does nothing while it is null.
        if (item == null || request == null) {
            GiftManager.getInstance().curReqGif = null;
            onDownloadConfigFail();
            return;
        }

        // 动画资源目录
        final String animDirPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
        // config文件路径
        final String path = animDirPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");

        mConfig = JsonUtil.parse(FileUtils2.reader(path), LabelConfig.class);
        // A config missing any of its three sections counts as a parse failure, and the resources
        // stored for this gift id are dropped through removeInvalidResByGiftId.
        if (mConfig == null || mConfig.star == null || mConfig.background == null || mConfig.label == null) {
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onParseConfigFail();
            return;
        }

        // Any exception from sizing, frame loading, Integer.parseInt on the arguments or text
        // bitmap creation lands in the catch below and becomes onLoadResFail after the gift's
        // resources are dropped.
        try {
            setupConfig();
            createActor(animDirPath, request.args);

            // Example: a 350 ms load exceeds the 200 ms threshold, so a worker sleeps another 350
            // ms before posting the stage insert; a 150 ms load adds the actor at once on the
            // calling thread.
            mLoadResDuration = SystemClock.uptimeMillis() - mLoadResDuration;
            if (mLoadResDuration > 200) {
                //当加载资源耗时大于200ms的时候 延时这么多时间再刷新渲染
                LibGDXStage.sExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(mLoadResDuration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (Gdx.app != null) {
                            // The stage insert is posted to the render thread rather than made
                            // from the worker; the app check covers an app that shut down during
                            // the sleep.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    mStage.addActor(LabelAnimType.this);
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
            e.printStackTrace();
            GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
            GiftManager.getInstance().curReqGif = null;
            onLoadResFail();
        }
    }


    /**
     * Overwrites the config's sizes and positions in place, so it needs a freshly parsed config
     * each time it runs.
     */
    private void setupConfig() {
        mConfig.label.imageWidth = DisplayUtil.DpToPx(mConfig.label.imageWidth);
        mConfig.label.imageHeight = DisplayUtil.DpToPx(mConfig.label.imageHeight);
        // The label keeps its configured size and is centered; integer division rounds each half
        // down.
        mConfig.label.x = mScreenWidth / 2 - mConfig.label.imageWidth / 2;
        mConfig.label.y = mScreenHeight / 2 - mConfig.label.imageHeight / 2 + sMarginBottom;

        mConfig.background.imageWidth = DisplayUtil.DpToPx(mConfig.background.imageWidth);
        mConfig.background.imageHeight = DisplayUtil.DpToPx(mConfig.background.imageHeight);
        // Stretches the background to full screen width while keeping its aspect ratio: 600x300 px
        // on a 1080 px wide screen becomes 1080x540, with x = 0 and y = screenHeight / 2 - 270.
        mConfig.background.imageHeight = (int) (((float) mConfig.background.imageHeight / mConfig.background.imageWidth) * mScreenWidth);
        mConfig.background.imageWidth = mScreenWidth;
        mConfig.background.x = mScreenWidth / 2 - mConfig.background.imageWidth / 2;
        mConfig.background.y = mScreenHeight / 2 - mConfig.background.imageHeight / 2 + sMarginBottom;

        mConfig.star.imageWidth = DisplayUtil.DpToPx(mConfig.star.imageWidth);
        mConfig.star.imageHeight = DisplayUtil.DpToPx(mConfig.star.imageHeight);
        // The star gets the same full-width, aspect-preserving scaling as the background.
        mConfig.star.imageHeight = (int) (((float) mConfig.star.imageHeight / mConfig.star.imageWidth) * mScreenWidth);
        mConfig.star.imageWidth = mScreenWidth;
        mConfig.star.x = mScreenWidth / 2 - mConfig.star.imageWidth / 2;
        mConfig.star.y = mScreenHeight / 2 - mConfig.star.imageHeight / 2 + sMarginBottom;
    }

    /**
     * Builds the four children from the adjusted config: frames and background come from the gift
     * folder, the text bitmap from args.
     */
    private void createActor(String animDirAbsolutePath, String[] args) {
        mStarActor = new CommonActor(
                mConfig.star.imageWidth, mConfig.star.imageHeight,
                mConfig.star.x, mConfig.star.y,
                createAnim(animDirAbsolutePath, mConfig.star.frameCount, mConfig.star.frameDirName, mConfig.star.framerate));
        mStarActor.setLoop(true);

        mLabelActor = new CommonActor(
                mConfig.label.imageWidth, mConfig.label.imageHeight,
                mConfig.label.x, mConfig.label.y,
                createAnim(animDirAbsolutePath, mConfig.label.frameCount, mConfig.label.frameDirName, mConfig.label.framerate));
        mLabelActor.setLoop(true);

        // getConfigTextureRegion returns null when background/1.png is missing; ImgActor then
        // draws nothing.
        mBackgroundActor = new ImgActor(getConfigTextureRegion(animDirAbsolutePath, "background"),
                mConfig.background.imageWidth, mConfig.background.imageHeight,
                mConfig.background.x, mConfig.background.y);

        // 透传数据格式(是否明星,昵称,标签)
        Boolean star = true;
        // Defaults are single spaces, not empty strings, so getLabelTextBitmap's emptiness check
        // lets them through.
        String nickName = " ";
        String label = " ";
        // Arguments are used only when there are at least three and the first is non-empty; "1" in
        // args[0] picks the star wording, any other number the supporter wording, and a non-number
        // throws NumberFormatException.
        if (args.length >= 3 && !TextUtils.isEmpty(args[0])) {
           star = Integer.parseInt(args[0]) == 1;
           nickName = TextUtils.isEmpty(args[1]) ? nickName : args[1];
           label = TextUtils.isEmpty(args[2]) ? label : args[2];
        }

        String txtContent3 = star?"标签，继续努力表演吧": "标签，送个花花祝贺TA";

        // The label text goes in twice, as the large headline and as the small bottom-row prefix,
        // with the nickname between them.
        Bitmap textBitmap = getLabelTextBitmap(star, label, nickName, label, txtContent3);

        // This texture is made from the bitmap, not taken from GdxTextrueCache, which is why clear
        // disposes it.
        TextureRegion mTexture = new TextureRegion(GdxBitmapUtil.bitmapToTexture(textBitmap));
        // The text block is centered horizontally and placed 20 dp above the label's bottom edge,
        // since stage y grows upward.
        mInfoActor = new ImgActor(mTexture, mTexture.getRegionWidth(),
                mTexture.getRegionHeight(),
                mScreenWidth / 2 - mTexture.getRegionWidth() / 2,
                mConfig.label.y + DisplayUtil.DpToPx(20f));
    }

    /**
     *@param isStar 是否是明星
     */
    private Bitmap getLabelTextBitmap(boolean isStar,String txtContent0, String txtContent1, String txtContent2, String txtContent3) {
        // Any empty part yields null instead of a bitmap.
        if (TextUtils.isEmpty(txtContent0) || TextUtils.isEmpty(txtContent1) || TextUtils.isEmpty(txtContent2) || TextUtils.isEmpty(txtContent3))
            return null;

        // Throws when no application context is available; setConfig's catch turns this into
        // onLoadResFail.
        if (DormeMexManager.INSTANCE.getApplicationContext() == null || DormeMexManager.INSTANCE.getApplicationContext().getResources() == null) {
            throw new IllegalArgumentException("application or getResource is null !! ");
        }

        // One Paint serves for both measuring and drawing, so each line's text size is set again
        // before drawing to match the size it was measured at.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A nickname longer than four UTF-16 units is cut to four plus an ellipsis, Gdx.gl. "abcdefg"
        // becomes "abcd...".
        int max_num = 4;
        if (max_num < txtContent1.length()) {
            txtContent1 = txtContent1.substring(0,max_num) + "...";
        }

        //昵称显示为恭喜...获得
        if(isStar) {
            // Wrapping comes after truncation, so the four-unit limit applies to the nickname
            // alone.
            txtContent1 = "恭喜" + txtContent1 + "获得";
        } else {
            txtContent1 = "恭喜你支持的" + txtContent1 + "获得";
        }

        // txtContent0 属性
        Rect drawTextBond0 = new Rect();
        // Each line is measured at the size it is drawn with: 20 dp headline, 15 dp nickname line,
        // 12 dp for both bottom-row parts.
        paint.setTextSize(DisplayUtil.DpToPx(20f));
        paint.getTextBounds(txtContent0, 0, txtContent0.length(), drawTextBond0);
        // txtContent1 属性
        Rect drawTextBond1 = new Rect();
        paint.setTextSize(DisplayUtil.DpToPx(15f));
        paint.getTextBounds(txtContent1, 0, txtContent1.length(), drawTextBond1);
        // txtContent2 属性
        Rect drawTextBond2 = new Rect();
        paint.setTextSize(DisplayUtil.DpToPx(12f));
        paint.getTextBounds(txtContent2, 0, txtContent2.length(), drawTextBond2);
        // txtContent3 属性
        Rect drawTextBond3 = new Rect();
        paint.setTextSize(DisplayUtil.DpToPx(12f));
        paint.getTextBounds(txtContent3, 0, txtContent3.length(), drawTextBond3);

        // Width is the wider of the nickname line and the bottom row (prefix + 5 dp gap + suffix);
        // the headline is centered within it.
        int textWidth = Math.max(drawTextBond1.width(), drawTextBond2.width() + drawTextBond3.width() + DisplayUtil.DpToPx(5f));
        // 三行字的总高度
        int totalTextHeight = drawTextBond0.height() + drawTextBond1.height() + drawTextBond2.height() + DisplayUtil.DpToPx(28f);
        Bitmap bs = Bitmap.createBitmap(textWidth, totalTextHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bs);

        // draw txtContent0
        paint.setColor(Color.parseColor("#FFB111"));
        paint.setTextSize(DisplayUtil.DpToPx(20f));
        // drawText places text by baseline, so using the measured height as y puts the headline's
        // baseline at its own height from the top.
        canvas.drawText(txtContent0, textWidth / 2 - drawTextBond0.width() / 2, drawTextBond0.height(), paint);
        // draw txtContent1
        paint.setColor(Color.BLACK);
        paint.setTextSize(DisplayUtil.DpToPx(15f));
        // The nickname baseline sits 18 dp below the point where the headline's height plus its
        // own height ends.
        canvas.drawText(txtContent1, textWidth / 2 - drawTextBond1.width() / 2, drawTextBond0.height() + drawTextBond1.height() + DisplayUtil.DpToPx(18f), paint);
        // draw txtContent2
        paint.setColor(Color.parseColor("#FFB111"));
        paint.setTextSize(DisplayUtil.DpToPx(12f));
        // The prefix starts at center minus half the combined row width. Example: prefix 60 px,
        // suffix 120 px, gap 15 px gives 195; with textWidth 300 the prefix starts at 150 - 97 =
        // 53.
        canvas.drawText(txtContent2, textWidth / 2 - (drawTextBond2.width() + drawTextBond3.width() + DisplayUtil.DpToPx(5f)) / 2,
                drawTextBond0.height() + DisplayUtil.DpToPx(26f) + drawTextBond1.height() + drawTextBond2.height(), paint);
        // draw txtContent3
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextSize(DisplayUtil.DpToPx(12f));
        // The suffix ends where the combined row ends: 150 + (97 - 120) = 127 in the same example,
        // on the prefix's baseline.
        canvas.drawText(txtContent3, textWidth / 2 + ((drawTextBond2.width() + drawTextBond3.width() + DisplayUtil.DpToPx(5f)) / 2 - drawTextBond3.width()),
                drawTextBond0.height() + DisplayUtil.DpToPx(26f) + drawTextBond1.height() + drawTextBond2.height(), paint);

        return bs;
    }


    /**
     * Loads frames 1.png up to frameCount.png, names passed through changeResName, via
     * GdxTextrueCache; one missing file makes the whole result null, which CommonActor draws as
     * nothing. framerate is the per-frame duration in seconds.
     */
    private Animation<TextureRegion> createAnim(String animDirAbsolutePath, int frameCount, String frameDirName, float framerate) {
        Array<TextureRegion> animTexList = new Array<>();
        String animFramesFileDir = animDirAbsolutePath + File.separator + frameDirName;
        for (int index = 1; index <= frameCount; index++) {
            String path = animFramesFileDir + File.separator + GifConfig.INSTANCE.changeResName(index + ".png");
            if (!FileUtils2.isFileExist(path)) {
                return null;
            }
            animTexList.add(new TextureRegion(GdxTextrueCache.getInstance().get(path)));
        }

        return new Animation<TextureRegion>(framerate, animTexList);
    }

    /**
     * Returns a region for the first image of the named folder, or null when that file is missing.
     */
    private TextureRegion getConfigTextureRegion(String animDirAbsolutePath, String configDirName) {
        String configFilePath = animDirAbsolutePath + File.separator + configDirName + File.separator + GifConfig.INSTANCE.changeResName("1.png");

        if (!FileUtils2.isFileExist(configFilePath)) {
            return null;
        }

        return new TextureRegion(GdxTextrueCache.getInstance().get(configFilePath));
    }


    /**
     * While curReqGif is null nothing advances, so the clock only runs during an active request.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (GiftManager.getInstance().curReqGif == null) {
            return;
        }
        mStateTime += Gdx.graphics.getDeltaTime();

        // While the current request reports a positive giftCount, that amount is subtracted
        // through modifyDisplayGiftCount.
        if (GiftManager.getInstance().curReqGif.giftCount > 0) {
            // 回收掉已经播放的数量
            final long playCount = GiftManager.getInstance().curReqGif.giftCount;
            GiftManager.getInstance().modifyDisplayGiftCount(-playCount);
        }

        // 渐显，停留，渐隐
        if (mBackgroundActor != null && mStateTime >= 0) {
            // isRunning is set by the child's own draw and cleared by its remove, and it gates
            // this sequence: alpha 0 at once, up to 1 in 0.6 s, hold 4.9 s, down in 0.5 s, 6.0 s
            // in total.
            if (!mBackgroundActor.isRunning()) {
                AlphaAction action0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0f);
                AlphaAction action1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.6f);
                AlphaAction action2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 4.9f);
                AlphaAction action3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0.5f);

                com.badlogic.gdx.scenes.scene2d.Action seqActions = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(action0, action1, action2, action3);

                doAnim(mBackgroundActor, seqActions);
            }
        }

        if (mStarActor != null && mStateTime >= 0) {
            // The star's timing differs: fade in 0.6 s, hold 3.9 s (fadeIn on an opaque actor
            // changes nothing), fade out 1.5 s, also 6.0 s in total.
            if (!mStarActor.isRunning()) {
                AlphaAction action0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0f);
                AlphaAction action1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.6f);
                AlphaAction action2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(3.9f);
                AlphaAction action3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(1.5f);

                com.badlogic.gdx.scenes.scene2d.Action seqActions = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(action0, action1, action2, action3);

                doAnim(mStarActor, seqActions);
            }
        }

        // 位移效果，渐显，停留，渐隐
        if (mLabelActor != null && mStateTime >= 0) {
            if (!mLabelActor.isRunning()) {
                AlphaAction action0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0f);
                AlphaAction action1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.6f);
                AlphaAction action2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 4.9f);
                AlphaAction action3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0.5f);

                // A 7.5 dp rise runs in parallel with the 0.6 s fade-in; hold and fade-out follow
                // as for the background.
                com.badlogic.gdx.scenes.scene2d.Action moveAction0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0f, DisplayUtil.DpToPx(7.5f), 0.6f);
                com.badlogic.gdx.scenes.scene2d.Action seqActions1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(moveAction0, action1);
                com.badlogic.gdx.scenes.scene2d.Action seqActions = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(action0, seqActions1, action2, action3);

                doAnim(mLabelActor, seqActions);
                // Marked running right away rather than at its first draw, so the next frame
                // cannot queue a second sequence.
                mLabelActor.setRunning(true);
            }
        }

        // 位移效果，渐显，停留，渐隐
        if (mInfoActor != null && mStateTime >= 0) {
            if (!mInfoActor.isRunning()) {
                AlphaAction action0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0f);
                AlphaAction action1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.6f);
                AlphaAction action2 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 4.9f);
                AlphaAction action3 = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0f, 0.5f);

                com.badlogic.gdx.scenes.scene2d.Action moveAction0 = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0f, DisplayUtil.DpToPx(7.5f), 0.6f);
                com.badlogic.gdx.scenes.scene2d.Action seqActions1 = com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(moveAction0, action1);
                com.badlogic.gdx.scenes.scene2d.Action seqActions = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(action0, seqActions1, action2, action3);

                doAnim(mInfoActor, seqActions);
                // ImgActor has no setter, so the private field is set directly, which the outer
                // class may do.
                mInfoActor.isRunning = true;
            }
        }

        // At the configured duration the children leave the stage and curReqGif is cleared, which
        // halts further work here; this actor itself stays attached.
        if (mStateTime >= mConfig.imageDuration) {
            mStarActor.remove();
            mBackgroundActor.remove();
            mLabelActor.remove();
            mInfoActor.remove();

            GiftManager.getInstance().curReqGif = null;
        }
    }

    @Override
    public void clear() {
        // Stage.clear removes every actor on the stage, not only this actor's children.
        super.clear();

        if (mStage != null) {
            mStage.clear();
        }
        if (mInfoActor != null) {
            // Only the text texture is disposed; frame and background textures came from
            // GdxTextrueCache.
            mInfoActor.textureRegion.getTexture().dispose();
        }
        mStateTime = 0f;
        mStarActor = null;
        mBackgroundActor = null;
        mLabelActor = null;
        mInfoActor = null;
    }

    /**
     * Queues the action, then adds the actor to the stage; a null actor is ignored and a null
     * action still attaches the actor.
     */
    private void doAnim(com.badlogic.gdx.scenes.scene2d.Actor actor, com.badlogic.gdx.scenes.scene2d.Action action) {
        if (actor != null) {
            if (action != null) {
                actor.addAction(action);
            }
            mStage.addActor(actor);
        }
    }

    // region ------------------------普通类基本属性-----------------
    private class CommonActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        /**
         * Set on every draw and cleared by remove; the outer draw reads it to decide whether to
         * start a fade sequence.
         */
        private boolean isRunning;
        private boolean isLoop;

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

        /**
         * This actor's own animation clock, apart from the outer mStateTime, starting at its first
         * draw.
         */
        protected float stateTime;
        /**
         * Initial position only: moveBy changes the Actor position that draw uses, so getXPosition
         * and getYPosition keep returning the start point.
         */
        protected int x;
        protected int y;
        protected int imageWidth;
        protected int imageHeight;

        protected Animation<TextureRegion> animation;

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
            // Multiplying the actor alpha into the batch color is what makes the fade actions show
            // on the frame.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            stateTime += Gdx.graphics.getDeltaTime();
            if (animation == null) {
                return;
            }
            // With isLoop true the frames wrap around; scale and rotation pivot on the image
            // center.
            TextureRegion frameRegion = animation.getKeyFrame(stateTime, isLoop);
            batch.draw(frameRegion, getX(), getY(),
                    imageWidth / 2, imageHeight / 2, imageWidth, imageHeight,
                    getScaleX(), getScaleY(), getRotation());
        }

        @Override
        public boolean remove() {
            isRunning = false;
            return super.remove();
        }
    }
    // endregion ---------------------普通类基本属性-----------------


    // region ------------------------普通类基本属性-----------------
    private class ImgActor extends com.badlogic.gdx.scenes.scene2d.Actor {
        /**
         * Same role as in CommonActor, but with no setter.
         */
        private boolean isRunning;

        public boolean isRunning() {
            return isRunning;
        }

        /**
         * May be null, in which case draw only sets the batch color.
         */
        private TextureRegion textureRegion;

        private int mWidth;
        private int mHeight;

        public ImgActor(TextureRegion texture, int width, int height, int x, int y) {
            textureRegion = texture;
            mWidth = width;
            mHeight = height;
            setPosition(x, y);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            isRunning = true;
            com.badlogic.gdx.graphics.Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            if (textureRegion == null) {
                return;
            }

            batch.draw(textureRegion, getX(), getY(),
                    mWidth / 2, mHeight / 2, mWidth, mHeight,
                    getScaleX(), getScaleY(), getRotation());
        }

        @Override
        public boolean remove() {
            isRunning = false;
            return super.remove();
        }
    }
    // endregion ---------------------普通类基本属性-----------------

}
