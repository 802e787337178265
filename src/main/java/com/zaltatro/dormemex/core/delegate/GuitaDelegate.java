/*
 * Plays a guitar frame animation placed against a background image. setConfig loads the frames,
 * turns the sizes, centre offsets and trasnfromY into px, and returns the config, or null if
 * loading fails. initConfigData gives each entry the shared animation and places it at the
 * background centre, moved by the centre offsets. refreshRenderQueue moves every queued entry at
 * once, and render draws them through the inherited renderAnim and drops the ones it reports as
 * done.
 */
package com.zaltatro.dormemex.core.delegate;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zaltatro.dormemex.core.config.BaseAnimConfig;
import com.zaltatro.dormemex.core.config.BaseFrameAnimConfig;
import com.zaltatro.dormemex.core.config.GenericConfig;
import com.zaltatro.dormemex.util.DisplayUtil;

import java.io.File;

public class GuitaDelegate extends BaseSingleAnimDelegate {
	private GenericConfig mDefaultAnimConfig;

	/**
	 * 设置开始播放动画前的一些初始化设置
	 */
	public GenericConfig setConfig(GenericConfig mGenericConfig,
			String animDirAbsolutePath) {
		GenericConfig mConfig = null;
		try {
			// The config is stored before the frames load and stays even if they fail; only the
			// null return shows the failure.
			mDefaultAnimConfig = mGenericConfig;
			// Seconds per frame: the image time spread over all frames.
			mDefaultAnimConfig.dynamic.framerate = mDefaultAnimConfig
					.dynamic.imageDuration
					/ mDefaultAnimConfig.dynamic.frameCount;
			mAnimation = initAnimation(mDefaultAnimConfig.dynamic
					.frameCount, mDefaultAnimConfig.dynamic.framerate,
					animDirAbsolutePath + File.separator
							+ mDefaultAnimConfig.dynamic.frameDirName);
			if (mAnimation != null) {
				// dp to px
				mDefaultAnimConfig.dynamic.imageWidth =
						DisplayUtil.DpToPx(mDefaultAnimConfig.dynamic
								.imageWidth);
				mDefaultAnimConfig.dynamic.imageHeight =
						DisplayUtil.DpToPx(mDefaultAnimConfig.dynamic
								.imageHeight);
				mDefaultAnimConfig.dynamic.centerOffsetX =
						DisplayUtil.DpToPx(mDefaultAnimConfig.dynamic
								.centerOffsetX);
				mDefaultAnimConfig.dynamic.centerOffsetY =
						DisplayUtil.DpToPx(mDefaultAnimConfig.dynamic
								.centerOffsetY);

				// 处理吉他平移
				mDefaultAnimConfig
						.trasnfromY = DisplayUtil
								.DpToPx(mDefaultAnimConfig.trasnfromY);
				mConfig = mDefaultAnimConfig;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mConfig;
	}

	@Override
	public void initConfigData(BaseAnimConfig config) {
		BaseFrameAnimConfig mBaseFrameAnimConfig = config
				.baseFrameAnimConfig;
		config.animation = mAnimation;
		mBaseFrameAnimConfig.imageWidth = mDefaultAnimConfig.dynamic
				.imageWidth;
		mBaseFrameAnimConfig.imageHeight = mDefaultAnimConfig.dynamic
				.imageHeight;
		// With background x 100 and width 400, animation width 200 and offset 10, x = 100 + (200 -
		// 100) + 10 = 210.
		mBaseFrameAnimConfig.x = mDefaultAnimConfig.background.x
				+ (mDefaultAnimConfig.background.imageWidth / 2 - mDefaultAnimConfig
						.dynamic.imageWidth / 2)
				+ mDefaultAnimConfig.dynamic.centerOffsetX;
		// The vertical offset is subtracted, unlike the horizontal one.
		mBaseFrameAnimConfig.y = mDefaultAnimConfig.background.y
				+ (mDefaultAnimConfig.background.imageHeight / 2 - mDefaultAnimConfig
						.dynamic.imageHeight / 2)
				- mDefaultAnimConfig.dynamic.centerOffsetY;
	}

	@Override
	public void refreshRenderQueue() {
		if (reqConfigList.size() > 0) {
			// Because of the step back after each removal the index stays at 0, so the whole queue
			// moves over in one call.
			for (int i = 0; i < reqConfigList.size(); i++) {
				BaseAnimConfig config = reqConfigList.get(i);
				renderConfigList.add(config);
				reqConfigList.remove(config);
				i--;
			}
		}
	}

	@Override
	public void render(SpriteBatch mBatch) {
		if (renderConfigList.size() > 0) {
			for (int i = 0; i < renderConfigList.size(); i++) {
				BaseAnimConfig config = renderConfigList.get(i);
				boolean isRemoveFromList = renderAnim(mBatch, config);
				if (isRemoveFromList) {
					renderConfigList.remove(config);
					// Stepping back keeps the entry that shifts into this index from being
					// skipped.
					i--;
				}
			}
		}
	}
}
