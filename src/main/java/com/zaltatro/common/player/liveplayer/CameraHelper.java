/*
 * Wraps the static Camera API in instance methods. hasFrontCamera and hasBackCamera scan every
 * camera's info for a facing. getCameraDisplayOrientation turns the display's rotation constant
 * into degrees and combines it with the sensor's mounting angle.
 */
package com.zaltatro.common.player.liveplayer;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras (android.hardware.Camera): how many, their info, opening one, and the
 * display orientation that shows its preview upright on the activity.
 */
public class CameraHelper {

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Camera.open throws a RuntimeException when the camera is in use or can't be reached.
     */
    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        Camera.getCameraInfo(cameraId, cameraInfo);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reuses one CameraInfo for every id and returns at the first match.
        for (int i = 0; i < getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Degrees to pass to Camera.setDisplayOrientation: the sensor's orientation against the
     * screen's rotation (mirrored for a front camera).
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // ROTATION_0 keeps 0 degrees.
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the angles are added, then subtracted from 360, because the front
            // preview is mirrored. Example: orientation 270 with the display at 90 gives (270 +
            // 90) % 360 = 0, and (360 - 0) % 360 = 0.
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        // Back camera: the sensor angle minus the display angle, kept in 0..359 by adding 360.
        // Example: orientation 90 with the display at 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
