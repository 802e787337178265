/*
 * Opens a camera through CameraHelper, sets its preview size, focus, NV21 format, frame rate
 * range, stabilization, zoom and callback buffers, and then passes it to MVCameraView with its
 * orientation and mirroring. The mCameraReleased flag gates the work: setUpCamera acts only while
 * it is true, and startPreview only while it is false. Call setPreviewSize before setUpCamera,
 * then startPreview. switchCamera releases the camera, moves to the next id and repeats the setup.
 * Pinch zoom arrives through onZoom, and the last zoom level is reapplied after the camera is
 * reopened; filter and lifecycle calls are passed to the view when there is one.
 */
package com.zaltatro.common.player.liveplayer.mvplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.util.Log;

import com.zaltatro.common.player.liveplayer.CameraHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.impl.TouchZoomHelper;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MVCameraLoader implements TouchZoomHelper.ZoomListener {
    private int mCurrentCameraId = 0;
    private Camera mCameraInstance = null;
    private CameraHelper mCameraHelper = null;
    private MVCameraView mCameraView = null;

    private Activity mActivity = null;
    /**
     * Starts as true so the first setUpCamera opens a camera; it becomes false only at the end of
     * a successful setup.
     */
    private volatile AtomicBoolean mCameraReleased;


    /**
     * Requested preview size; setUpCamera may replace it with a supported size of the same aspect
     * ratio.
     */
    private int mPreviewWidth = 320;
    private int mPreviewHeight = 240;

    public MVCameraLoader(int cameraid, Activity activity, CameraHelper cameraHelper, MVCameraView cameraView) {
        this.mCameraReleased = new AtomicBoolean(true);

        mCurrentCameraId = cameraid;
        this.mActivity = activity;
        this.mCameraHelper = cameraHelper;
        this.mCameraView = cameraView;
        Log.d("SenseTime", "MVCameraLoader construct is ok");

    }

    public void setEffectParams(float beityPosition) {
        if (null != mCameraView) {
            mCameraView.setEffectParams(beityPosition);
        }
    }


    /**
     * Returns null while no camera is open.
     */
    public List<Camera.Size> getSupportPrevideSizes() {
        if (mCameraInstance != null) {
            return mCameraInstance.getParameters().getSupportedPreviewSizes();
        }
        return null;
    }

    public void setUpCamera() {
        Log.d("SenseTime", "MVCameraLoader setUpCamera");
        if (mCameraReleased.get()) {
            setUpCamera(mActivity, mCurrentCameraId);
        }
    }

    public void startPreview() {
        Log.d("SenseTime", "MVCameraLoader startPreview");
        if (!mCameraReleased.get()) {
            mCameraView.startPreview(mCameraInstance);
        }
    }

    /**
     * Preview is stopped and the callback and texture are detached only if the camera was fully
     * set up. Resetting maxZoomValue makes onZoom read the limit again for the next camera, while
     * currentZoom is kept so the next setup can restore it.
     */
    public void releaseCamera() {
        if (null != mCameraInstance) {
            if (!mCameraReleased.get())
                mCameraInstance.stopPreview();
            if (!mCameraReleased.get()) {
                mCameraInstance.setPreviewCallback(null);
                try {
                    mCameraInstance.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mCameraReleased.lazySet(true);
            mCameraInstance.release();
            FxLogger.debug("SenseTime", "reset mCameraInstance as null." + Thread.currentThread().getName());
            mCameraInstance = null;
            maxZoomValue = 0;
        }
    }

    public void setPreviewSize(int width, int height) {
        Log.d("SenseTime", "MVCameraLoader setPreviewSize " + width + " " + height);
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * Ids wrap with modulo: with 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
     */
    public void switchCamera() {
        Log.d("SenseTime", "MVCameraLoader switchCamera camera");
        releaseCamera();
        mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
        setUpCamera(mActivity, mCurrentCameraId);
        startPreview();
    }

    public int getCurrentCameraId() {
        return mCurrentCameraId;
    }

    private static final String TAG = "MVCameraLoader";
    /**
     * Holds 0 until onZoom reads the open camera's maximum zoom.
     */
    private int maxZoomValue;
    /**
     * Last zoom level applied; setUpCamera reapplies it to a newly opened camera.
     */
    private int currentZoom;

    /**
     * scale is a fraction of the maximum zoom added to the current level, then kept within 0 to
     * max. For example, with max 60, current 10 and scale 0.25, the result is 15 + 10 = 25. A
     * negative scale zooms out.
     */
    @Override
    public void onZoom(float scale) {
        if (mCameraInstance == null) {
            return;
        }
        Camera.Parameters params = mCameraInstance.getParameters();
        if (params != null && params.isZoomSupported()) {
            // The max zoom is read once per opened camera and is then kept until it is released.
            if (maxZoomValue == 0) {
                maxZoomValue = params.getMaxZoom();
            }
            final int currentValue = params.getZoom();
            final int zoom = Math.max(0, Math.min(maxZoomValue, (int) (maxZoomValue * scale) + currentValue));
            // Parameters are written only when the level actually changes.
            if (zoom != currentValue) {
                currentZoom = zoom;
                params.setZoom(zoom);
                mCameraInstance.setParameters(params);
                if (DebugLog.debug) {
                    DebugLog.infoTag(TAG, "zoom:" + zoom);
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
	private void setUpCamera(Activity activity, int id) {
        Log.d("SenseTime", "MVCameraLoader setUpCamera in");
        // Does nothing if a camera is already held, and if opening fails the released flag stays
        // true.
        if (mCameraInstance == null) {
            mCameraInstance = getCameraInstance(id);

            if (mCameraInstance != null) {
                Camera.Parameters parameters = mCameraInstance.getParameters();
                List<Camera.Size> supportPreviewSize = parameters
                        .getSupportedPreviewSizes();
                try {
                    // If the requested size is not supported, takes the first supported size whose
                    // aspect ratio matches, by comparing cross products. For example, 320x240
                    // against 640x480 gives 240 * 640 = 320 * 480 = 153600. If nothing matches,
                    // the requested size is kept.
                    if (!supportPreviewSize.contains(mCameraInstance.new Size(mPreviewWidth, mPreviewHeight))) {
                        for (Camera.Size cur : supportPreviewSize) {
                            if (mPreviewHeight * cur.width == mPreviewWidth
                                    * cur.height) {
                                mPreviewHeight = cur.height;
                                mPreviewWidth = cur.width;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous-picture focus is set only when the camera lists it.
                if (focusModes.contains("continuous-picture")) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                parameters.getSupportedPreviewFormats();
                parameters.setPreviewFormat(ImageFormat.NV21);

                // Camera fps ranges are in thousandths of a frame per second, so 25000 means 25
                // fps. The first range that contains it is used; otherwise the default range
                // stays.
                List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
                if( fpsRanges != null ) {
                    for( int i=0; i<fpsRanges.size(); i++) {
                        int range[] = fpsRanges.get(i);
                        if( range[0]<=25000 && range[1]>=25000 ) {
                            parameters.setPreviewFpsRange(range[0], range[1]);
                            Log.d("CameraLoader", "FpsRange " + range[0] + " to " + range[1]);
                            break;
                        }
                    }
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    if (parameters.isVideoStabilizationSupported()) {
                        parameters.setVideoStabilization(true);
                    }
                }

                // The saved zoom is restored only if it is above 0 and within this camera's
                // maximum.
                if (parameters.isZoomSupported() && currentZoom > 0 && currentZoom <= parameters.getMaxZoom()) {
                    parameters.setZoom(currentZoom);
                }
                mCameraInstance.setParameters(parameters);

                // NV21 callback buffers sized for the 16-aligned preview dimensions
                parameters = mCameraInstance.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();
                int width16 = (previewSize.width + 15) / 16 * 16;
                int height16 = (previewSize.height + 15) / 16 * 16;
                int lens = width16 * 3 * height16 / 2 ;
				
                for(int i=0;i<3;i++) {
                    mCameraInstance.addCallbackBuffer(new byte[lens]);
                }

                // A front-facing camera is mirrored horizontally and accepts touch on the preview;
                // a back camera does neither.
                int orientation = mCameraHelper.getCameraDisplayOrientation(activity, mCurrentCameraId);
                CameraInfo cameraInfo = new CameraInfo();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
                boolean canTouchPreview = cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
                mCameraView.setUpCamera(mCameraInstance, orientation, flipHorizontal, canTouchPreview, mCurrentCameraId);

                // Cleared only after the view has the camera, so startPreview cannot run on a
                // partly configured camera.
                mCameraReleased.lazySet(false);
                Log.d("SenseTime", "MVCameraLoader setUpCamera is ok");
            }
        }
    }

    /**
     * Returns null if CameraHelper throws, so the caller can skip setup.
     */
    private Camera getCameraInstance(final int id) {
        Camera c = null;
        try {
            c = mCameraHelper.openCamera(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public Camera getCamera() {
        return mCameraInstance;
    }

    /**
     * The filter setters below and the lifecycle calls are passed to the view only when one was
     * given, and are otherwise ignored.
     */
    public void setFilterStyle(String style) {
        if (mCameraView != null) {
            mCameraView.setFilterStyle(style);
        }
    }


    public void enableFilter(boolean enable) {
        if (mCameraView != null) {
            mCameraView.enableFilter(enable);
        }
    }

    public void setFilterStrength(float strength) {
        if (mCameraView != null) {
            mCameraView.setFilterStrength(strength);
        }
    }

    /**
     * Only the view is resumed here; the camera itself is opened through setUpCamera.
     */
    public void onResume() {
        if (mCameraView != null) {
            mCameraView.onResume();
            Log.d("SenseTime", "MVCameraLoader onResume");
        }
    }

    /**
     * Only the view is paused here; releaseCamera must be called separately to free the camera.
     */
    public void onPause() {
        if (mCameraView != null) {
            mCameraView.onPause();
            Log.d("SenseTime", "MVCameraLoader onPause");
        }
    }

    public void onDestroy() {
        if (mCameraView != null) {
            mCameraView.onDestroy();
            Log.d("SenseTime", "MVCameraLoader onDestroy");
        }
    }
}
