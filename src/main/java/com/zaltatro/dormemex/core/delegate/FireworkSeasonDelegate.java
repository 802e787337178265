/*
 * Plays a firework gift as bursts of one shared frame animation drawn at random spots.
 * setAnimConfig loads the frames, turns the image size into px and puts a first entry straight
 * into the render list. refreshRenderQueue adds one entry per extra gift and moves at most one
 * queued entry per call to the render list, once the summed frame time passes the configured
 * interval. render draws each entry through renderAnim, which fills in its sub-animations on the
 * first draw, and when both lists are empty it clears the current gift and reports that it ended.
 * isFirstAnim picks the dynamic timing for the first burst after a quiet spell and the doubleHit
 * timing after that.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zaltatro.dormemex.AnimPlayStatusObservable;
import com.zaltatro.dormemex.GiftManager;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.dormemex.core.config.FireworkSeasonConfig;
import com.zaltatro.dormemex.core.config.RandomAnimConfig;
import com.zaltatro.dormemex.entity.ReqGift;
import com.zaltatro.dormemex.util.DisplayUtil;
import com.zaltatro.dormemex.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class FireworkSeasonDelegate extends BaseSingleAnimDelegate {
	private FireworkSeasonConfig mDefaultAnimConfig;
	/**
	 * Set to false once an entry is filled in, and set back to true by render when the render list
	 * empties, so the next burst after a pause uses the dynamic values again.
	 */
	private boolean isFirstAnim = true;

	public boolean setAnimConfig(FireworkSeasonConfig fireworkSeasonConfig,
			String animDirAbsolutePath) {
		boolean isFinish = false;
		try {
			// Seconds each frame stays on screen, found by spreading the whole animation time over
			// all frames.
			fireworkSeasonConfig.framerate = fireworkSeasonConfig.singleAnimationDuration
					/ fireworkSeasonConfig.frameCount;
			mAnimation = initAnimation(fireworkSeasonConfig.frameCount,
					fireworkSeasonConfig.framerate, animDirAbsolutePath
							+ File.separator
							+ fireworkSeasonConfig.frameDirName);
			if (mAnimation != null) {
				// dp to px
				mDefaultAnimConfig = fireworkSeasonConfig;
				mDefaultAnimConfig.imageWidth = DisplayUtil
						.DpToPx(fireworkSeasonConfig.imageWidth);
				mDefaultAnimConfig.imageHeight = DisplayUtil
						.DpToPx(fireworkSeasonConfig.imageHeight);
				// The first entry goes straight into the render list, skipping the request queue
				// and its interval wait; its fields stay empty until renderAnim calls
				// initConfigData.
				interval = 0;
				renderConfigList.add(BaseAnimConfig
						.initConfig(new FireworkSeasonConfig()));
				isFinish = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFinish;
	}

	@Override
	public void initConfigData(BaseAnimConfig config) {
		// Setting the animation here is what stops renderAnim from calling initConfigData again on
		// later frames for this entry.
		config = copyConfigValue(config);
		FireworkSeasonConfig fireworkSeasonConfig = (FireworkSeasonConfig) config
				.baseFrameAnimConfig;
		fireworkSeasonConfig.x = getRandomX(mDefaultAnimConfig.imageWidth);
		fireworkSeasonConfig.y = getRandomY(mDefaultAnimConfig
				.imageHeight);
		config.randomAnimConfigs = new ArrayList<RandomAnimConfig>();
		int freq = fireworkSeasonConfig.dynamicFreq;
		float duration = fireworkSeasonConfig.dynamicDuration;
		// Every entry after the first in a burst uses the doubleHit count and time.
		if (!isFirstAnim) {
			freq = fireworkSeasonConfig.doubleHitFreq;
			duration = fireworkSeasonConfig.doubleHitDuration;
		}
		// There are always max(freq, 1) sub-animations. With freq 4 and duration 3, offsets are 0,
		// two random values in [0, 3 - mAnimation.getAnimationDuration()], and 3 - mAnimation.getAnimationDuration() last.
		if (freq <= 1) {
			config.randomAnimConfigs.add(
					new RandomAnimConfig(mAnimation, getRandomX(mDefaultAnimConfig
							.imageWidth), getRandomY(mDefaultAnimConfig
							.imageHeight), 0));
		} else {
			config.randomAnimConfigs.add(
					new RandomAnimConfig(mAnimation, getRandomX(mDefaultAnimConfig
							.imageWidth), getRandomY(mDefaultAnimConfig
							.imageHeight), 0));
			// Adds freq - 2 entries with random offsets between the first and the last; with freq
			// 2 the loop is skipped and the offsets are just 0 and duration minus one animation
			// length.
			for (int i = 1; i < freq - 1; i++) {
				config.randomAnimConfigs.add(
						new RandomAnimConfig(mAnimation, getRandomX(mDefaultAnimConfig
								.imageWidth), getRandomY(mDefaultAnimConfig
								.imageHeight), Utils.random(0.0F, duration
								- mAnimation.getAnimationDuration())));
			}
			config.randomAnimConfigs
					.add(new RandomAnimConfig(mAnimation, getRandomX(mDefaultAnimConfig
							.imageWidth), getRandomY(mDefaultAnimConfig
							.imageHeight), duration - mAnimation.getAnimationDuration()));

		}
		isFirstAnim = false;
	}

	/**
	 * Entries are built from new configs, so the four timing fields are copied over from the
	 * loaded defaults before initConfigData reads them.
	 */
	private BaseAnimConfig copyConfigValue(BaseAnimConfig config) {
		config.animation = mAnimation;
		FireworkSeasonConfig fireworkSeasonConfig = (FireworkSeasonConfig) config
				.baseFrameAnimConfig;
		fireworkSeasonConfig.dynamicFreq = mDefaultAnimConfig
				.dynamicFreq;
		fireworkSeasonConfig.dynamicDuration = mDefaultAnimConfig
				.dynamicDuration;
		fireworkSeasonConfig.doubleHitFreq = mDefaultAnimConfig
				.doubleHitFreq;
		fireworkSeasonConfig.doubleHitDuration = mDefaultAnimConfig
				.doubleHitDuration;
		return config;
	}

	@Override
	public void refreshRenderQueue() {
		try {
			// 处理连送
			if (GiftManager.getInstance().curReqGif != null
					&& GiftManager.getInstance().curReqGif.giftCount > 1) {
				// One firework is already queued by setAnimConfig, so only the rest are added;
				// giftCount 5 adds 4 entries and lowers the shown count by 4.
				long count = GiftManager.getInstance().curReqGif.giftCount - 1;
				GiftManager.getInstance().modifyDisplayGiftCount(-count);
				for (int i = 0; i < count; i++) {
					reqConfigList.add(BaseAnimConfig
							.initConfig(new FireworkSeasonConfig()));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		interval += Gdx.graphics.getDeltaTime();
		// At most one entry is released per call, and the timer restarts, so a queued burst plays
		// out one per interval.
		if (reqConfigList.size() > 0
				&& interval > mDefaultAnimConfig.interval) {
			BaseAnimConfig config = reqConfigList.get(0);
			renderConfigList.add(config);
			reqConfigList.remove(config);
			interval = 0;
		}
	}

	@Override
	public void render(SpriteBatch mBatch) {
		// 如果渲染队列中没有数据
		if (renderConfigList.size() <= 0) {
			// The end is reported only when nothing is queued or drawing; curReqGif is cleared
			// first so the same gift is not reported on later frames.
			if (GiftManager.getInstance().curReqGif != null
					&& reqConfigList.size() <= 0) {
				ReqGift mReqGift = GiftManager.getInstance().curReqGif;
				GiftManager.getInstance().curReqGif = null;
				AnimPlayStatusObservable.getInstance().sendAnimEndInfo(
						mReqGift);
			}
			return;
		}
		// 渲染当前队列
		for (int i = 0; i < renderConfigList.size(); i++) {
			BaseAnimConfig config = renderConfigList.get(i);
			boolean isRemoveFromList = renderAnim(mBatch, config);
			if (isRemoveFromList) {
				renderConfigList.remove(config);
				// Stepping back after a removal keeps the next entry, which has shifted into this
				// index, from being skipped.
				i--;
			}
		}
		if (renderConfigList.size() <= 0) {
			if (!isFirstAnim) {
				isFirstAnim = true;
			}
		}
	}

	@Override
	public boolean renderAnim(SpriteBatch mBatch,
			BaseAnimConfig mBaseAnimConfig) {
		boolean isRemoveFromList = false;
		BaseFrameAnimConfig mBaseFrameAnimConfig = mBaseAnimConfig
				.baseFrameAnimConfig;
		// playstate 0 means drawing and 1 means finished; an entry in state 1 is reported for
		// removal on the next call and set to 2.
		if (mBaseFrameAnimConfig.playstate == 0) {
			if (mBaseAnimConfig.animation == null) {
				initConfigData(mBaseAnimConfig);
			}
			FireworkSeasonConfig fireworkSeasonConfig = (FireworkSeasonConfig) mBaseFrameAnimConfig;
			mBaseFrameAnimConfig.stateTime += Gdx.graphics.getDeltaTime();
			for (RandomAnimConfig randomAnimConfig : mBaseAnimConfig
					.randomAnimConfigs) {
				if (randomAnimConfig.isEnd)
					continue;
				// A sub-animation starts only once the entry's clock reaches its offset, and its
				// own clock counts from that point.
				if (mBaseFrameAnimConfig.stateTime >= randomAnimConfig
						.interval) {
					randomAnimConfig.stateTime += Gdx.graphics.getDeltaTime();
					TextureRegion mTexture = randomAnimConfig.animation
							.getKeyFrame(randomAnimConfig.stateTime, true);
					mBatch.draw(mTexture, randomAnimConfig.x,
							randomAnimConfig.y,
							mDefaultAnimConfig.imageWidth,
							mDefaultAnimConfig.imageHeight);
				}
				// The 0.1 s margin ends a sub-animation a little early; with a 1.0 s animation it
				// ends once its clock reaches 0.9.
				if (randomAnimConfig.animation.getAnimationDuration() <= randomAnimConfig
						.stateTime + 0.1)
					randomAnimConfig.isEnd = true;
			}
			// Only the last sub-animation is checked, since its offset is the largest; the random
			// ones are drawn from zero up to that value.
			if (mBaseAnimConfig.randomAnimConfigs
					.get(mBaseAnimConfig.randomAnimConfigs.size() - 1)
					.isEnd) {
				mBaseFrameAnimConfig.playstate = 1;
			}

		} else if (mBaseFrameAnimConfig.playstate == 1) {
			isRemoveFromList = true;
			mBaseFrameAnimConfig.playstate = 2;
		}

		return isRemoveFromList;
	}
}
