/*
 * Plays a gift animation on a libGDX stage from a folder of frames and a JSON config, then fades
 * itself out once its play time runs out. setConfig reads and checks the config, fills in default
 * timings, builds up to three child actors and adds this actor to the stage. Each draw call
 * advances a shared clock and takes pending gifts from GiftManager.curReqGif.giftCount to extend
 * the play time. The first gift shows the note actor, or else the background and dynamic actors.
 * checkFinish starts the fade-out when the clock passes the play time, and DynamicActor's fade end
 * clears curReqGif and calls onAnimEnd.
 */
package com.zaltatro.dormemex.core.actor;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.GenericConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

public class LuxuriousAnimType extends BaseActor
{
	private final float sAlphaOutTime = 0.4f;

	private final Stage mStage;
	private final int mScreenWidth;
	private final int mScreenHeight;

	private DynamicActor mDynamicActor;//中间动态
	private BackgroundImage mBackgroundImage;//背景图
	private MusicalNoteActor mMusicalNoteActor;//音符

	private float mIntervalTime = 0.6f;//间隔时间
	private float sScanTime = 0.3f;//放大时间
	private float mBackgroundScanTime = 15.0f;// 背景旋转一圈的时间
	private GenericConfig mDefaultAnimConfig;
	/**
	 * Total seconds to play, compared against mStateTime in checkFinish; extra gifts add to it
	 * while the animation runs.
	 */
	private float mLastDuration;//持续时间
	private boolean isStarDynamic;//是否开始播放动画
	/**
	 * Seconds since the first draw with a current gift, from Gdx delta time; clear() resets it.
	 */
	private float mStateTime;//相加流逝的时间
	private boolean isFinishing;//是否清除
	private int mDistanceBottomY;//距离底部距离
	private boolean isBackgroundShow;//背景是否显示

	public LuxuriousAnimType(Stage stage)
	{
		this.mStage = stage;
		mScreenWidth = Gdx.graphics.getWidth();
		mScreenHeight = Gdx.graphics.getHeight();
	}

	/**
	 * Each failure path clears curReqGif and reports a distinct callback: missing gift or config,
	 * then an invalid config file, then resources that fail to load. The last two also remove the
	 * gift's downloaded resources.
	 */
	@Override
	public void setConfig(ReqGift config)
	{
		super.setConfig(config);

		if (item == null || config == null)
		{
			GiftManager.getInstance().curReqGif = null;
			onDownloadConfigFail();
			return;
		}

		String dirPath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
		String configStr = FileUtils2.reader(dirPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt"));

		mDefaultAnimConfig = JsonUtil.parse(configStr, GenericConfig.class);

		if (mDefaultAnimConfig == null
				|| mDefaultAnimConfig.background == null
				|| TextUtils.isEmpty(mDefaultAnimConfig.background.imageName2)
				|| mDefaultAnimConfig.common == null
				|| mDefaultAnimConfig.common.frameCount <= 0
				|| TextUtils.isEmpty(mDefaultAnimConfig.common.frameDirName)
				|| mDefaultAnimConfig.dynamic == null
				|| mDefaultAnimConfig.dynamic.frameCount <= 0
				|| TextUtils.isEmpty(mDefaultAnimConfig.dynamic.frameDirName)
				|| mDefaultAnimConfig.dynamic.imageHeight <= 0
				|| mDefaultAnimConfig.dynamic.imageWidth <= 0)
		{
			GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
			GiftManager.getInstance().curReqGif = null;
			onParseConfigFail();
			return;
		}

		try
		{
			// Order matters: setupDynamicConfig sets mDistanceBottomY, which each actor's y uses.
			// The background must exist before the dynamic actor, whose vertical offset depends on
			// it.
			setupDynamicConfig();
			createMusicalActor(dirPath);
			createBackgroundImage(dirPath);
			// A missing dynamic frame throws inside createDynamicAnim and lands in the catch
			// below, so the actor is never added to the stage.
			createDynamicActor(dirPath);

			mStage.addActor(this);
			onSuccess();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			GiftDownloadManager.getInstance().removeInvalidResByGiftId(item.giftId);
			GiftManager.getInstance().curReqGif = null;
			onLoadResFail();
		}
	}

	/**
	 * 配置动画参数
	 */
	private void setupDynamicConfig()
	{
		if (mDefaultAnimConfig.dynamic.delayDisplayTime > 0)
			mIntervalTime = mDefaultAnimConfig.dynamic.delayDisplayTime;

		if (mDefaultAnimConfig.dynamic.scaleTransformDuration > 0)
			sScanTime = mDefaultAnimConfig.dynamic.scaleTransformDuration;

		if (mDefaultAnimConfig.background.singleAnimationDuration > 0)
			mBackgroundScanTime = mDefaultAnimConfig.background.singleAnimationDuration;

		if (mDefaultAnimConfig.dynamic.doubleHitDuration <= 0)
			mDefaultAnimConfig.dynamic.doubleHitDuration = 2.3f;

		if (mDefaultAnimConfig.dynamic.dynamicDuration <= 0)
			mDefaultAnimConfig.dynamic.dynamicDuration = 3f;

		if (mDefaultAnimConfig.dynamic.singleImageAnimationDuration <= 0)
			mDefaultAnimConfig.dynamic.singleImageAnimationDuration = 1.8f;

		if (mDefaultAnimConfig.distanceBottomY <= 0)
		{
			mDistanceBottomY = DisplayUtil.DpToPx(175.0f);
		}
		else
		{
			mDistanceBottomY = DisplayUtil.DpToPx(mDefaultAnimConfig.distanceBottomY);
		}
	}

	/**
	 * 创建音符动画
	 */
	private void createMusicalActor(String dirPath)
	{
		// A null animation leaves mMusicalNoteActor null, and draw then starts the background and
		// dynamic actors directly.
		Animation<TextureRegion> animation = createMusicalNoteAnim(dirPath, mDefaultAnimConfig);

		if (animation != null)
		{
			int width = DisplayUtil.DpToPx(mDefaultAnimConfig.common.imageWidth);
			int height = DisplayUtil.DpToPx(mDefaultAnimConfig.common.imageHeight);
			// Centres horizontally, e.g. screen 1080 and width 300 gives x = 540 - 150 = 390.
			int x = (mScreenWidth / 2) - (width / 2);
			int y = mDistanceBottomY;

			mMusicalNoteActor = new MusicalNoteActor(width, height, x, y, animation);
		}
	}

	/**
	 * Returns null when status is above 1, or as soon as a numbered frame file is missing, so no
	 * partial animation is built.
	 */
	private Animation<TextureRegion> createMusicalNoteAnim(String dirPath, GenericConfig config)
	{
		Animation<TextureRegion> animation = null;

		if (config.common.status <= 1)
		{
			// Seconds per frame, e.g. 1.8 s over 12 frames gives 0.15 s.
			config.common.framerate = config.common.singleImageAnimationDuration / config.common.frameCount;

			Array<TextureRegion> animTexList = new Array<TextureRegion>();
			String resDirPath = dirPath + File.separator + mDefaultAnimConfig.common.frameDirName;

			// Frames are read as 1.png up to frameCount.png in order, with each name passed
			// through changeResName.
			for (int i = 1; i <= config.common.frameCount; i++)
			{
				String fileName = resDirPath + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");

				if (FileUtils2.isFileExist(fileName))
					animTexList.add((new TextureRegion(GdxTextrueCache.getInstance().get(fileName))));
				else
					return animation;
			}

			animation = new Animation<TextureRegion>(config.common.framerate, animTexList);
		}

		return animation;
	}

	/**
	 * 背景图
	 */
	private void createBackgroundImage(final String dirPath)
	{
		Texture texture = createBackgroundActor(dirPath, mDefaultAnimConfig);

		if (texture != null)
		{
			int width = DisplayUtil.DpToPx(mDefaultAnimConfig.background.imageWidth);
			int height = DisplayUtil.DpToPx(mDefaultAnimConfig.background.imageHeight);
			int x = (mScreenWidth / 2) - (width / 2);
			int y = mDistanceBottomY;

			mBackgroundImage = new BackgroundImage(texture, width, height, x, y);
		}
	}

	/**
	 * Unlike the note animation, a missing frame here throws rather than returning null.
	 */
	private Animation<TextureRegion> createDynamicAnim(String dirPath, GenericConfig config)
	{
		config.dynamic.framerate = config.dynamic.singleImageAnimationDuration / config.dynamic.frameCount;

		Array<TextureRegion> animTexList = new Array<TextureRegion>();
		String resDirPath = dirPath + File.separator + mDefaultAnimConfig.dynamic.frameDirName;

		for (int i = 1; i <= config.dynamic.frameCount; i++)
		{
			String fileName = resDirPath + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");

			if (FileUtils2.isFileExist(fileName))
				animTexList.add((new TextureRegion(GdxTextrueCache.getInstance().get(fileName))));
			else
				throw new NullPointerException("dynamic file no found !");
		}

		return new Animation<TextureRegion>(config.dynamic.framerate, animTexList);
	}

	/**
	 * 创建动态动画
	 */
	private void createDynamicActor(String dirPath)
	{
		Animation<TextureRegion> animation = createDynamicAnim(dirPath, mDefaultAnimConfig);

		if (animation != null)
		{
			int width = DisplayUtil.DpToPx(mDefaultAnimConfig.dynamic.imageWidth);
			int height = DisplayUtil.DpToPx(mDefaultAnimConfig.dynamic.imageHeight);
			int x = (mScreenWidth / 2) - (width / 2);
			// Centres the dynamic actor vertically on the background, e.g. background 400 px and
			// dynamic 200 px gives 200 - 100 = 100 px. Without a background it sits at the bottom
			// distance.
			int offsetY = mBackgroundImage != null ? DisplayUtil.DpToPx(mDefaultAnimConfig.background.imageHeight) / 2 - height / 2 : 0;
			int y = mDistanceBottomY + offsetY;

			mDynamicActor = new DynamicActor(width, height, x, y, animation);
		}
	}

	/**
	 * Status above 1 means no background texture, and createBackgroundImage then leaves
	 * mBackgroundImage null.
	 */
	private Texture createBackgroundActor(String dirPath, GenericConfig config)
	{
		return config.background.status > 1 ? null : GdxTextrueCache.getInstance().get(dirPath + File.separator + GifConfig.INSTANCE.changeResName(mDefaultAnimConfig.background.imageName2),
				Pixmap.Format.RGBA8888);
	}


	/**
	 * Does nothing until GiftManager has a current gift. Exceptions are printed and swallowed so
	 * one bad frame does not end the render loop.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		try
		{
			if (GiftManager.getInstance().curReqGif != null)
			{
				mStateTime += Gdx.graphics.getDeltaTime();

				if (GiftManager.getInstance().curReqGif.giftCount > 0)
				{
					// Only one branch below runs per call; a finishing actor that never started
					// takes none of them.
					final long saveGift = GiftManager.getInstance().curReqGif.giftCount;

					if (!isFinishing && isStarDynamic)
					{
						// Already playing: each new gift adds doubleHitDuration seconds to the
						// play time.
						mLastDuration += mDefaultAnimConfig.dynamic.doubleHitDuration * saveGift;
						GiftManager.getInstance().modifyDisplayGiftCount(-saveGift);
					}
					else if (!isFinishing && !isStarDynamic)
					{
						isStarDynamic = true;
						// First gift: the base duration plus one double-hit per extra gift, e.g. 3
						// gifts with 3 s and 2.3 s give 3 + 2 × 2.3 = 7.6 s.
						mLastDuration = (mDefaultAnimConfig.dynamic.dynamicDuration + (saveGift - 1) * mDefaultAnimConfig.dynamic.doubleHitDuration);
						GiftManager.getInstance().modifyDisplayGiftCount(-saveGift);
						if (mMusicalNoteActor != null)
						{
							doMusicalNoteAnim();
						}
						else
						{
							doDynamicAnim();
						}
					}
					else if (isFinishing && isStarDynamic)
					{
						// Gifts arrived during the fade-out. clearActions cancels the pending
						// fade-and-remove sequences, so the removal and onAnimEnd never run, and
						// alpha returns to 1.
						isFinishing = false;
						mLastDuration += mDefaultAnimConfig.dynamic.doubleHitDuration * saveGift;
						GiftManager.getInstance().modifyDisplayGiftCount(-saveGift);

						if (mBackgroundImage != null)
						{
							mBackgroundImage.clearActions();
							AlphaAction scaleToAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1.0f, sScanTime);
							mBackgroundImage.addAction(scaleToAction);
						}

						if (mDynamicActor != null)
						{
							mDynamicActor.clearActions();
							AlphaAction scaleToAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1.0f, sScanTime);
							mDynamicActor.addAction(scaleToAction);
						}
					}
				}
				else if (mIntervalTime > 0 && (mStateTime > mIntervalTime))
				{
					doDynamicAnim();
				}

				if (mBackgroundImage != null && isBackgroundShow)
				{
					// Spins one full turn per mBackgroundScanTime, e.g. -360 / 15 = -24 degrees
					// per second, or -0.4 per frame at 60 fps.
					mBackgroundImage.rotateBy(-360.0f / mBackgroundScanTime * Gdx.graphics.getDeltaTime());
					mBackgroundImage.draw(batch, parentAlpha);
				}

				checkFinish();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	private void doMusicalNoteAnim()
	{
		mMusicalNoteActor.setPosition(mMusicalNoteActor.getX(), mMusicalNoteActor.getY());
		mStage.addActor(mMusicalNoteActor);
	}

	/**
	 * Zeroing mIntervalTime first keeps the delayed trigger in draw from starting these actors a
	 * second time.
	 */
	private void doDynamicAnim()
	{
		mIntervalTime = 0;

		if (mBackgroundImage != null)
			doBackgroundImage();

		if (mDynamicActor != null)
			doDynamicActor();
	}

	/**
	 * Starts at a tenth of its size around its centre and scales up over sScanTime. The runnable
	 * sets isBackgroundShow only after that, so rotation in draw begins once the scale-in ends.
	 */
	private void doBackgroundImage()
	{
		mBackgroundImage.setPosition(mBackgroundImage.x, mBackgroundImage.y);
		mBackgroundImage.setSize(mBackgroundImage.imageWidth, mBackgroundImage.imageHeight);
		mBackgroundImage.setOrigin(mBackgroundImage.imageWidth / 2, mBackgroundImage.imageHeight / 2);
		mBackgroundImage.setScale(0.1f, 0.1f);

		ScaleToAction scaleToAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.0f, 1.0f, sScanTime);
		RunnableAction run = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				isBackgroundShow = true;
			}
		});

		SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(scaleToAction, run);
		mBackgroundImage.addAction(sequence);
		mStage.addActor(mBackgroundImage);
	}

	/**
	 * Origin is not set here; DynamicActor.draw passes its centre to batch.draw, so scaling grows
	 * from the middle.
	 */
	private void doDynamicActor()
	{
		mDynamicActor.setPosition(mDynamicActor.getX(), mDynamicActor.getY());
		mDynamicActor.setScale(0.1f, 0.1f);
		ScaleToAction scaleToAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.0f, 1.0f, sScanTime);
		mDynamicActor.addAction(scaleToAction);
		mStage.addActor(mDynamicActor);
	}

	/**
	 * isFinishing makes the fade start only once per finish. The background fades in 0.3 s, before
	 * the dynamic actor's 0.4 s fade, whose end clears curReqGif.
	 */
	private void checkFinish()
	{
		if (mStateTime >= mLastDuration && !isFinishing)
		{
			isFinishing = true;

			if (mMusicalNoteActor != null)
				mMusicalNoteActor.remove();

			if (mBackgroundImage != null)
				mBackgroundImage.alphaRemove();

			if (mDynamicActor != null)
				mDynamicActor.alphaRemove();
		}
	}

	/**
	 * Clears the whole stage, which also removes this actor, and resets every flag, timer and
	 * child reference so the next setConfig starts fresh.
	 */
	@Override
	public void clear()
	{
		super.clear();

		if (mStage != null)
			mStage.clear();

		isFinishing = false;
		isStarDynamic = false;
		isBackgroundShow = false;
		mLastDuration = 0;
		mStateTime = 0;
		// The timings are restored to their defaults here.
		mIntervalTime = 0.6f;
		sScanTime = 0.3f;
		mBackgroundScanTime = 15.0f;
		mBackgroundImage = null;
		mDefaultAnimConfig = null;
		mMusicalNoteActor = null;
		mDynamicActor = null;
	}

	/**
	 * Base for the frame actors. Position is kept in int fields, and getX and getY return them, so
	 * setPosition does not move what draw renders.
	 */
	private class CommonActor extends com.badlogic.gdx.scenes.scene2d.Actor
	{
		protected float stateTime;
		protected int imageWidth;
		protected int imageHeight;
		protected int x;
		protected int y;

		public CommonActor(int imageWidth, int imageHeight, int x, int y)
		{
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
			this.x = x;
			this.y = y;
		}

		@Override
		public void draw(Batch batch, float parentAlpha)
		{
			// Tints the batch with the actor's alpha times the parent alpha, so alpha actions fade
			// the frames drawn by subclasses.
			super.draw(batch, parentAlpha);
			com.badlogic.gdx.graphics.Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		}

		@Override
		public float getX()
		{
			return x;
		}

		@Override
		public float getY()
		{
			return y;
		}
	}

	private class MusicalNoteActor extends CommonActor
	{
		private Animation<TextureRegion> mAnimation;

		public MusicalNoteActor(int width, int height, int x, int y, Animation<TextureRegion> animation)
		{
			super(width, height, x, y);
			this.mAnimation = animation;
		}

		@Override
		public void draw(Batch batch, float parentAlpha)
		{
			super.draw(batch, parentAlpha);
			stateTime += Gdx.graphics.getDeltaTime();

			// Draws looping frames only for the first second of its own clock. After that it stays
			// on the stage but draws nothing until checkFinish removes it.
			if (stateTime <= 1f)
			{
				TextureRegion frame = mAnimation.getKeyFrame(stateTime, true);
				batch.draw(frame, getX(), getY(), imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
			}
		}
	}

	private class DynamicActor extends CommonActor
	{
		private Animation<TextureRegion> mAnimation;

		public DynamicActor(int width, int height, int x, int y, Animation<TextureRegion> animation)
		{
			super(width, height, x, y);
			this.mAnimation = animation;
		}

		@Override
		public void draw(Batch batch, float parentAlpha)
		{
			super.draw(batch, parentAlpha);
			stateTime += Gdx.graphics.getDeltaTime();

			// Loops the frames for as long as the actor stays on the stage.
			TextureRegion frame = mAnimation.getKeyFrame(stateTime, true);
			batch.draw(frame, getX(), getY(), imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, getScaleX(), getScaleY(), getRotation());
		}

		/**
		 * 清除动画逐渐消失
		 */
		public void alphaRemove()
		{
			AlphaAction alphaAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(sAlphaOutTime);
			RunnableAction run = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable()
			{
				@Override
				public void run()
				{
					// Ends the whole gift: clearing curReqGif stops the outer draw from doing more
					// work until a new gift is set.
					remove();
					GiftManager.getInstance().curReqGif = null;
					onAnimEnd();
				}
			});

			SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaAction, run);
			addAction(sequence);
		}
	}

	private class BackgroundImage extends com.badlogic.gdx.scenes.scene2d.ui.Image
	{
		public int imageWidth;
		public int imageHeight;
		public int x;
		public int y;

		public BackgroundImage(Texture region, int width, int height, int x, int y)
		{
			super(region);
			this.imageWidth = width;
			this.imageHeight = height;
			this.x = x;
			this.y = y;
		}

		/**
		 * Fades 0.1 s faster than the dynamic actor and only removes itself; ending the gift is
		 * left to DynamicActor.
		 */
		public void alphaRemove()
		{
			AlphaAction alphaAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(sAlphaOutTime - 0.1f);
			RunnableAction run = com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable()
			{
				@Override
				public void run()
				{
					remove();
				}
			});

			SequenceAction sequence = com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(alphaAction, run);
			addAction(sequence);
		}
	}
}
