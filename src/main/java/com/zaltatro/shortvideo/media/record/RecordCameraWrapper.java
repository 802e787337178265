/*
 * Manages one android.hardware.Camera for recording. open picks a camera by facing and configures
 * its preview size, continuous-video focus and display orientation. startPreview then feeds frames
 * into the SurfaceTexture owned by RecordEffectWrapper, which exists only after its GL surface has
 * been created. mCameraId holds a facing constant rather than a camera index, and findCamera turns
 * it back into an index when needed. switchCamera reopens with the opposite facing and restarts
 * preview, and release stops preview before freeing the camera.
 */
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.List;

/**
 * 录制用的相机：打开、预览到特效渲染的SurfaceTexture、切换前后摄像头
 */
@SuppressWarnings("deprecation")
public class RecordCameraWrapper {

    private static final String TAG = RecordCameraWrapper.class.getSimpleName();

    private final Activity mActivity;
    private final RecordEffectWrapper mEffectWrapper;
    private Camera mCamera;
    /**
     * A Camera.CameraInfo facing value, not an index; starts as back.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The requested size is kept so switchCamera can reopen with the same target.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Prevents starting or stopping preview twice.
     */
    private boolean mPreviewing;

    public RecordCameraWrapper(Activity activity, RecordEffectWrapper effectWrapper) {
        mActivity = activity;
        mEffectWrapper = effectWrapper;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCurrentCameraId() {
        return mCameraId;
    }

    /**
     * 打开后置摄像头
     */
    public boolean open(int width, int height) {
        return open(width, height, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK 或 CAMERA_FACING_FRONT
     */
    public boolean open(int width, int height, int facing) {
        // Any previously open camera is released first, so at most one camera is held.
        release();
        mWidth = width;
        mHeight = height;
        int id = findCamera(facing);
        if (id < 0) {
            // Falls back to index 0 when no camera has the requested facing, so mCameraId can end
            // up differing from the request.
            id = 0;
        }
        try {
            // Camera.open throws RuntimeException when the camera is busy or missing. After a
            // failure mCamera is null, because the old camera was already released above.
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            SVLog.e(TAG, "open camera " + id + " failed: " + e.getMessage());
            mCamera = null;
            return false;
        }
        // Records the facing of the camera actually opened.
        mCameraId = facingOf(id);
        configure();
        return true;
    }

    /**
     * Returns the first index whose facing matches, or -1 when none does.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private static int facingOf(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing;
    }

    /**
     * A parameter failure is only logged; open still returns true.
     */
    private void configure() {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes(), mWidth, mHeight);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Marks the session as video recording for the camera driver.
            params.setRecordingHint(true);
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(displayOrientation());
        } catch (RuntimeException e) {
            SVLog.e(TAG, "configure camera failed: " + e.getMessage());
        }
    }

    /**
     * 与目标尺寸最接近的预览尺寸（优先同宽高比）
     */
    static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Score = ratio difference × 10 + relative area difference; the smallest score wins and
        // ties keep the earlier size. Example for 1280x720: 1920x1080 scores 0 + 1152000/921600 =
        // 1.25, while 960x720 scores 0.444 × 10 + 0.25 ≈ 4.69, so 1920x1080 wins. A zero target
        // width or height makes every score infinite or NaN; none beats Float.MAX_VALUE, so the
        // result is null and the preview size is left unchanged.
        float target = width / (float) height;
        Camera.Size best = null;
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratioDiff = Math.abs(size.width / (float) size.height - target);
            float areaDiff = Math.abs(size.width * size.height - width * height) / (float) (width * height);
            float score = ratioDiff * 10 + areaDiff;
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // mCameraId is a facing, so it is turned back into an index here.
        int id = findCamera(mCameraId);
        Camera.getCameraInfo(id < 0 ? 0 : id, info);
        int rotation = mActivity == null ? Surface.ROTATION_0
                : mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // Surface.ROTATION_0..ROTATION_270 are 0..3, so multiplying by 90 gives degrees.
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is reversed. Example: sensor 270 at
            // rotation 0 gives (360 - 270) % 360 = 90. A back sensor at 90 with rotation 0 gives
            // 90.
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void startPreview() {
        if (mCamera == null || mPreviewing) {
            return;
        }
        SurfaceTexture texture = mEffectWrapper == null ? null : mEffectWrapper.getSurfaceTexture();
        // Before the GL surface exists the texture is null. mPreviewing stays false, so a later
        // call can retry.
        if (texture == null) {
            SVLog.e(TAG, "startPreview: surface texture not ready");
            return;
        }
        try {
            // setPreviewTexture can throw IOException, which is why the catch below takes any
            // Exception.
            mCamera.setPreviewTexture(texture);
            mCamera.startPreview();
            mPreviewing = true;
        } catch (Exception e) {
            SVLog.e(TAG, "startPreview failed: " + e.getMessage());
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                SVLog.e(TAG, "stopPreview failed: " + e.getMessage());
            }
        }
        // Reset even if stopPreview threw, so the next startPreview is not blocked.
        mPreviewing = false;
    }

    /**
     * 前后摄像头互换，保持预览
     */
    public void switchCamera() {
        // With fewer than two cameras there is nothing to switch to.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        int next = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // open releases the current camera first, so a failed reopen leaves no camera open.
        if (open(mWidth, mHeight, next)) {
            startPreview();
        }
    }

    public void release() {
        stopPreview();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
