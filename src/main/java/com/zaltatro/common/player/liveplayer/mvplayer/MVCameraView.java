/*
 * Sets up MVCameraRender on a caller-supplied GLSurfaceView, first checking for OpenGL ES 2
 * support when OpenGL is requested. It connects a Camera to the renderer and passes lifecycle,
 * filter and callback calls through to it. In SenseTime mode setUpCamera needs the renderer's
 * SurfaceTexture, which exists only after the GL surface has been created, and startPreview is
 * meant to follow setUpCamera.
 */
package com.zaltatro.common.player.liveplayer.mvplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.zaltatro.common.filter.PixelCallback;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.io.IOException;

public class MVCameraView {

	private final MVCameraRender mRenderer;
	private GLSurfaceView mGlSurfaceView = null;
	private boolean mUseSenseTime = false;

	public MVCameraView(Context context, MVController controller,
			boolean useOpenGL, boolean useSenseTime, GLSurfaceView view) {
		mUseSenseTime = useSenseTime;
		// Throws only when OpenGL is requested and the device reports below ES 2.0.
		if (useOpenGL && !supportsOpenGLES2(context)) {
			throw new IllegalStateException(
					"OpenGL ES 2.0 is not supported on this phone.");
		}

		mGlSurfaceView = view;
		mRenderer = new MVCameraRender(context, controller, useOpenGL,
				useSenseTime, mGlSurfaceView);
		Log.d("SenseTime", "MVCameraView construct is ok");
	}

	public void setCostarCallback(PixelCallback costarDataCallback) {
		if (mRenderer != null) {
			mRenderer.setCostarCallback(costarDataCallback);
		}
	}

	public void setEffectParams(float value) {
		if (mRenderer != null) {
			mRenderer.setEffectParams(value);
		}
	}

	private boolean supportsOpenGLES2(Context context) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager
				.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is ES 2.0.
		return configurationInfo.reqGlEsVersion >= 0x20000;
	}

	/**
	 * Resumes the GL thread before asking for a frame, which matters after pauseRender has paused
	 * it.
	 */
	public void requestRender() {
		if (mGlSurfaceView != null) {
			mGlSurfaceView.onResume();
			mGlSurfaceView.requestRender();
		}
	}

	public void pauseRender() {
		if (mGlSurfaceView != null) {
			mGlSurfaceView.onPause();
		}
	}

	/**
	 * Both modes deliver frames through setPreviewCallbackWithBuffer, which fills only buffers
	 * added with addCallbackBuffer; the renderer hands them back once drawn. An IOException from
	 * setPreviewTexture is printed and setup continues.
	 */
	public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal,
			boolean flipVertical, int cameraId) {
		try {

			if (mUseSenseTime) {
				camera.setPreviewTexture(mRenderer.getSurfaceTexture());
				camera.setPreviewCallbackWithBuffer(mRenderer);
				Log.d("SenseTime", "MVCameraView setPreviewTexture sensetime is ok");
			} else {
				camera.setPreviewCallbackWithBuffer(mRenderer);
				Log.d("SenseTime", "MVCameraView setPreviewTexture is ok");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Camera.Parameters parameters = camera.getParameters();
		Camera.Size sizeCamera = parameters.getPreviewSize(); // 获取预览图像
																// 尺寸
		if (mUseSenseTime) {
			// SenseTime mode uses a fixed 960x540 in place of the camera's preview size; the
			// renderer swaps it to 540 wide and 960 high.
			mRenderer.setImageSize(960, 540);
		} else {
			mRenderer.setImageSize(sizeCamera.width, sizeCamera.height);
		}
		Log.d("SenseTime", "MVCameraView setRotation degrees "  + degrees + " cameraId " + cameraId + " camera:" + camera);
		mRenderer.setCurrentCameraId(cameraId);
		/**
		 * FlipHorizontal是通过预览或者录屏的时候，对显示的图像进行镜像操作
		 */
		if (mUseSenseTime) {
			// SenseTime mode applies only the horizontal flip; the other mode applies only the
			// vertical one.
			mRenderer.setRotation(degrees, flipHorizontal, false);
		} else {
			mRenderer.setRotation(degrees, false, flipVertical);
		}
		
		// A vertical flip mirrors the angle, so 90 becomes 270, and 0 stays 0 through the modulo.
		int displayOrientation = flipVertical ? (360 - degrees) % 360 : degrees;
		FxLogger.debug("SenseTime", "setDisplayOrientation " + displayOrientation);
		camera.setDisplayOrientation(displayOrientation);

		Log.d("SenseTime", "MVCameraView setUpCamera is ok");
	}

	public void startPreview(Camera camera) {
		Log.d("SenseTime", "MVCameraView startPreview in");
		camera.startPreview();
		Log.d("SenseTime", "MVCameraView startPreview out");
	}

	public void setFilterStyle(String cosmetic_path) {
		if (mRenderer != null) {
			mRenderer.setFilterStyle(cosmetic_path);
		}
	}

	public void enableFilter(boolean enable) {
		if (mRenderer != null) {
			mRenderer.enableFilter(enable);
		}
	}

	public void setFilterStrength(float strength) {
		if (mRenderer != null) {
			mRenderer.setFilterStrength(strength);
		}
	}

	public void onResume() {
		if (mRenderer != null) {
			mRenderer.onResume();
			Log.d("SenseTime", "CameraView onResume");
		}

	}

	public void onPause() {
		if (mRenderer != null) {
			mRenderer.onPause();
			Log.d("SenseTime", "CameraView onPause");
		}

	}

	public void onDestroy() {
		if (mRenderer != null) {
			mRenderer.onDestroy();
			Log.d("SenseTime", "CameraView onDestroy");
		}
	}
}
