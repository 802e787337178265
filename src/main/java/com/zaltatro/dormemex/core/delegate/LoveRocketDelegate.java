/*
 * Plays a gift made of rising rockets with hearts scattered around them. setAnimConfig loads both
 * frame sets and turns their sizes into px; it succeeds only if both load. refreshRenderQueue
 * queues one rocket per gift, releases queued rockets one at a time, spaced by the rocket interval
 * and capped in number, and adds a heart each love interval while any rocket is on screen. render
 * draws all hearts first and then the rockets, so rockets appear on top, and removes the ones that
 * are done. Each entry gets its animation and position on its first draw through initConfigData.
 * When both lists are empty, render clears the current gift and reports that it ended.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.zaltatro.dormemex.AnimPlayStatusObservable;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.GdxTextrueCache;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.dormemex.core.config.LoveConfig;
import com.zaltatro.dormemex.core.config.LoveRocketConfig;
import com.zaltatro.dormemex.core.config.RocketConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.Utils;

import java.io.File;

/**
 * 爱心和火箭组合
 */
public class LoveRocketDelegate extends BaseFrameAnimDelegate {
	private Animation<TextureRegion> loveAnimation;
	private Animation<TextureRegion> rocketAnimation;
	/**
	 * These caps apply only to entries moved from the queue; hearts added directly at the love
	 * interval skip the heart cap.
	 */
	private final int loveMaxDisplayCount = 12;
	private final int rocketMaxDisplayCount = 15;
	private int loveCount = 0;
	private int rocketCount = 0;
	private float loveInterval = 0;
	private float rocketInterval = 0;
	/**
	 * Closed after each rocket is released and opened again once rocketInterval passes the rocket
	 * interval, so a large gift cannot launch many rockets at once.
	 */
	private boolean isSendSocket = true;// 是否允许发射下一枚火箭

	/**
	 * Stays false until the first rocket is removed; until then a rocket drawn while it is the
	 * only one is centred across the screen.
	 */
	private boolean isFirstRocketFinish = false;
	private LoveConfig defaultLoveConfig = new LoveConfig();
	private RocketConfig defaultRocketConfig = new RocketConfig();

	/**
	 * 设置开始播放动画前的一些初始化设置
	 */
	public boolean setAnimConfig(LoveRocketConfig mLoveRocketConfig,
			String animDirAbsolutePath) {
		boolean isFinish = false;
		try {
			// Both sub-configs are kept as they are and their sizes overwritten with px values.
			defaultLoveConfig = mLoveRocketConfig.love;
			defaultRocketConfig = mLoveRocketConfig.rocket;
			defaultLoveConfig.framerate = defaultLoveConfig.imageDuration
					/ defaultLoveConfig.frameCount;
			defaultRocketConfig.framerate = defaultRocketConfig
					.imageDuration
					/ defaultRocketConfig.frameCount;
			loveAnimation = initAnimation(defaultLoveConfig.frameCount,
					defaultLoveConfig.framerate, animDirAbsolutePath
							+ File.separator
							+ defaultLoveConfig.frameDirName);
			if (loveAnimation != null) {
				rocketAnimation = initAnimation(defaultRocketConfig
						.frameCount, defaultRocketConfig.framerate,
						animDirAbsolutePath + File.separator
								+ defaultRocketConfig.frameDirName);
				if (rocketAnimation != null) {
					// dp to px
					defaultLoveConfig.imageWidth = DisplayUtil
							.DpToPx(defaultLoveConfig.imageWidth);
					defaultLoveConfig.imageHeight = DisplayUtil
							.DpToPx(defaultLoveConfig.imageHeight);
					defaultRocketConfig.imageWidth = DisplayUtil
							.DpToPx(defaultRocketConfig.imageWidth);
					defaultRocketConfig.imageHeight = DisplayUtil
							.DpToPx(defaultRocketConfig.imageHeight);
					this.isFirstRocketFinish = false;
					isFinish = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFinish;

	}

	/**
	 * Frame files are numbered from 1 to frameCount and their names pass through changeResName; if
	 * any file is missing, null is returned and no partial animation is built.
	 */
	private Animation<TextureRegion> initAnimation(int frameCount, float framerate,
			String frameDirPath) {
		Animation<TextureRegion> mAnimation = null;
		try {
			Array<TextureRegion> mArray = new Array<TextureRegion>();
			for (int i = 1; i <= frameCount; i++) {
				String currentFrameName = frameDirPath + File.separator
						+ GifConfig.INSTANCE.changeResName(i + ".png");
				if (FileUtils2.isFileExist(currentFrameName)) {
					TextureRegion mTexture = new TextureRegion(GdxTextrueCache.getInstance().get(
							currentFrameName));
					mArray.add(mTexture);
				} else {
					// 缺少帧文件时不创建动画
					return mAnimation;
				}
			}
			mAnimation = new Animation<TextureRegion>(framerate, mArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAnimation;
	}

	@Override
	public void releaseRes() {
		super.releaseRes();
		loveAnimation = null;
		rocketAnimation = null;
	}

	@Override
	public void refreshRenderQueue() {
		// 检查是否有连送
		try {
			// 处理连送
			if (GiftManager.getInstance().curReqGif != null
					&& GiftManager.getInstance().curReqGif.giftCount > 0) {
				// Nothing is queued in setAnimConfig, so the whole gift count becomes rockets, for
				// example 3 gifts give 3 rockets.
				long count = GiftManager.getInstance().curReqGif.giftCount;
				GiftManager.getInstance().modifyDisplayGiftCount(-count);
				for (int i = 0; i < count; i++) {
					reqConfigList.add(BaseAnimConfig
							.initConfig(new RocketConfig()));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 统计渲染队列中的爱心和火箭
		loveCount = 0;
		rocketCount = 0;
		for (int rIndex = 0; rIndex < renderConfigList.size(); rIndex++) {
			BaseAnimConfig mBaseAnimConfig = renderConfigList.get(rIndex);
			BaseFrameAnimConfig config = mBaseAnimConfig
					.baseFrameAnimConfig;
			if (config instanceof RocketConfig) {
				rocketCount++;
			} else if (config instanceof LoveConfig) {
				loveCount++;
			}
		}

		loveInterval += Gdx.graphics.getDeltaTime();
		rocketInterval += Gdx.graphics.getDeltaTime();
		if (rocketInterval > defaultRocketConfig.interval) {
			isSendSocket = true;
		}
		// 当有火箭时加上间隔时间
		for (int i = 0; i < reqConfigList.size(); i++) {
			BaseAnimConfig mBaseAnimConfig = reqConfigList.get(i);
			BaseFrameAnimConfig config = mBaseAnimConfig
					.baseFrameAnimConfig;
			if (config instanceof LoveConfig) {
				if (loveCount > loveMaxDisplayCount)
					continue;
				loveCount++;
			} else if (config instanceof RocketConfig) {
				// Since the gate closes after one rocket, at most one rocket leaves the queue per
				// call.
				if (rocketCount >= rocketMaxDisplayCount || !isSendSocket)
					continue;
				rocketCount++;
				// 由于连送，可能在短时间多次发送火箭
				isSendSocket = false;
				rocketInterval = 0;
			}
			renderConfigList.add(mBaseAnimConfig);
			reqConfigList.remove(mBaseAnimConfig);
			i--;
		}

		// rocketCount includes rockets just released, so hearts start on the same call as the
		// first rocket and stop once no rocket remains.
		if (rocketCount != 0 && loveInterval > defaultLoveConfig.interval) {
			renderConfigList.add(BaseAnimConfig.initConfig(new LoveConfig()));
			loveInterval = 0;
		}

	}

	@Override
	public void render(SpriteBatch mBatch) {
		// 如果渲染队列中没有数据
		if (renderConfigList.size() <= 0) {
			// The end is reported only when both lists are empty; clearing curReqGif first means
			// it is sent once.
			if (GiftManager.getInstance().curReqGif != null
					&& reqConfigList.size() <= 0) {
				ReqGift mReqGift = GiftManager.getInstance().curReqGif;
				GiftManager.getInstance().curReqGif = null;
				AnimPlayStatusObservable.getInstance().sendAnimEndInfo(
						mReqGift);
			}
			return;
		}
		// 渲染当前队列的爱心动画
		for (int i = 0; i < renderConfigList.size(); i++) {
			BaseAnimConfig config = renderConfigList.get(i);
			boolean isRemoveFromList = false;
			if (config.baseFrameAnimConfig instanceof LoveConfig) {
				isRemoveFromList = renderLoveAnim(mBatch, config);
			}
			if (isRemoveFromList) {
				renderConfigList.remove(config);
				i--;
			}
		}
		// 渲染当前队列的火箭动画
		for (int i = 0; i < renderConfigList.size(); i++) {
			BaseAnimConfig config = renderConfigList.get(i);
			boolean isRemoveFromList = false;
			if (config.baseFrameAnimConfig instanceof RocketConfig) {
				isRemoveFromList = renderRocketAnim(mBatch, config);
			}
			if (isRemoveFromList) {
				renderConfigList.remove(config);
				i--;
				// Marks the first rocket's removal, which ends the centring rule for single
				// rockets.
				if (!isFirstRocketFinish)
					this.isFirstRocketFinish = true;
			}
		}
	}

	@Override
	public void initConfigData(BaseAnimConfig config) {
		BaseFrameAnimConfig mBaseFrameAnimConfig = config
				.baseFrameAnimConfig;
		if (mBaseFrameAnimConfig instanceof LoveConfig) {
			config.animation = loveAnimation;
			mBaseFrameAnimConfig.imageWidth = defaultLoveConfig.imageWidth;
			mBaseFrameAnimConfig.imageHeight = defaultLoveConfig.imageHeight;
			mBaseFrameAnimConfig.x = getLoveRandomX(defaultLoveConfig.imageWidth);
			mBaseFrameAnimConfig.y = getLoveRandomY(defaultLoveConfig.imageHeight);
		} else if (mBaseFrameAnimConfig instanceof RocketConfig) {
			config.animation = rocketAnimation;
			mBaseFrameAnimConfig.imageWidth = defaultRocketConfig.imageWidth;
			mBaseFrameAnimConfig.imageHeight = defaultRocketConfig.imageHeight;
			mBaseFrameAnimConfig.x = getRocketRandomX(defaultRocketConfig.imageWidth);
			// Rockets start just below the bottom edge, fully hidden.
			mBaseFrameAnimConfig.y = -mBaseFrameAnimConfig.imageHeight;
		}
	}

	private boolean renderLoveAnim(SpriteBatch mBatch,
			BaseAnimConfig mBaseAnimConfig) {
		BaseFrameAnimConfig mBaseFrameAnimConfig = mBaseAnimConfig
				.baseFrameAnimConfig;
		boolean isRemoveFromList = false;
		LoveConfig mAnimConfig = (LoveConfig) mBaseFrameAnimConfig;
		if (mAnimConfig.playstate == 0) {
			if (mBaseAnimConfig.animation == null) {
				initConfigData(mBaseAnimConfig);
			}
			mAnimConfig.stateTime += Gdx.graphics.getDeltaTime();
			TextureRegion mTexture = mBaseAnimConfig.animation.getKeyFrame(
					mAnimConfig.stateTime, true);
			mBatch.draw(mTexture, mAnimConfig.x, mAnimConfig.y,
							mAnimConfig.imageWidth, mAnimConfig.imageHeight);
			// Hearts play through once, ending 0.1 s early; a 1.0 s heart ends when its clock
			// reaches 0.9.
			if (mBaseAnimConfig.animation.getAnimationDuration() <= mAnimConfig
					.stateTime + 0.1) {
				mAnimConfig.playstate = 1;
			}
		} else if (mAnimConfig.playstate == 1) {
			isRemoveFromList = true;
			mAnimConfig.playstate = 2;
		}
		return isRemoveFromList;
	}

	private boolean renderRocketAnim(SpriteBatch mBatch,
			BaseAnimConfig mBaseAnimConfig) {
		BaseFrameAnimConfig mBaseFrameAnimConfig = mBaseAnimConfig.baseFrameAnimConfig;
		boolean isRemoveFromList = false;
		RocketConfig mAnimConfig = (RocketConfig) mBaseFrameAnimConfig;
		if (mAnimConfig.playstate == 0) {
			if (mBaseAnimConfig.animation == null) {
				initConfigData(mBaseAnimConfig);
			}
			// Once a rocket's bottom edge rises past mHeight it is finished and dropped on the
			// next call.
			if (mAnimConfig.y > mHeight) {
				mAnimConfig
						.playstate = 1;
				return isRemoveFromList;
			}
			// The rocket rises mHeight per transformDuration seconds; with mHeight 1920 and
			// transformDuration 2 it moves 960 px/s, so 16 px in a 1/60 s frame after truncation.
			mAnimConfig.y = (int) (mAnimConfig.y
					+ (mHeight / defaultRocketConfig.transformDuration)
					* Gdx.graphics.getDeltaTime());
			if (!isFirstRocketFinish) {
				if (rocketCount == 1) {
					mAnimConfig
							.x = (mWidth / 2 - mAnimConfig
									.imageWidth / 2);
				}
			}
			mAnimConfig.stateTime += Gdx.graphics.getDeltaTime();
			TextureRegion mTexture = mBaseAnimConfig.animation.getKeyFrame(
					mAnimConfig.stateTime, true);
			mBatch.draw(mTexture, mAnimConfig.x, mAnimConfig.y,
							mAnimConfig.imageWidth, mAnimConfig.imageHeight);
			// The frame clock is reset by hand once the animation finishes, so the flame keeps
			// looping while the rocket climbs.
			if(mBaseAnimConfig.animation.isAnimationFinished(mAnimConfig.stateTime)){
				mAnimConfig.stateTime = 0;
			}
		} else if (mAnimConfig.playstate == 1) {
			isRemoveFromList = true;
			mAnimConfig.playstate = 2;
		}
		return isRemoveFromList;
	}

	private int getRocketRandomX(int width) {
		// Leaves a strip of nine eighths of the width at the right; with mWidth 1080 and width
		// 160, x falls in 0 to 899.
		return (int) (Math.random() * (mWidth - (width / 8) * 9));
	}

	public int getLoveRandomX(int width) {
		// Keeps the heart fully inside the screen horizontally.
		return Utils.random(0, mWidth - width);
	}

	public int getLoveRandomY(int height) {
		// With height 200 and mHeight 1920, y runs from 100 to 1670, keeping hearts clear of the
		// bottom and top edges.
		return Utils.random((height / 2), mHeight - (height * 5) / 4);
	}
}
