/*
 * Chooses between an OpenGL ES 2.0 GLSurfaceView and a plain SurfaceView as the target for a
 * camera preview. The constructor records which path to use and rejects the OpenGL path on devices
 * below ES 2.0. The caller then supplies the matching view, and setUpCamera attaches the preview
 * to it and sets the display orientation. requestRender and pauseRender drive the GL view and do
 * nothing when no GL view was set.
 */
package com.zaltatro.common.player.liveplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraView {
    private GLSurfaceView mGlSurfaceView = null;
    private boolean mUseOpenGL = true;
    private SurfaceView mSurfaceView = null;

    public CameraView(Context context, PlayController previewCallback, boolean useOpenGL, boolean supportSenseTime, GLSurfaceView glSurfaceView) {
        mUseOpenGL = useOpenGL;
        // Throws here, so no object is built for the OpenGL path on a device that cannot run it.
        if (useOpenGL && !supportsOpenGLES2(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
    }

    private boolean supportsOpenGLES2(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        final int requireGlVersion = configurationInfo.reqGlEsVersion;
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means 2.0. A
        // device reporting 0x30000 (3.0) passes this check.
        return requireGlVersion >= 0x20000;
    }

    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        if (glSurfaceView != null) {
            mGlSurfaceView = glSurfaceView;
            //使用OpenGL ES 2.0
            mGlSurfaceView.setEGLContextClientVersion(2);
            mGlSurfaceView.setRenderer(null);
            // Frames are drawn only when requestRender is called, not continuously.
            mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
    }

    public void requestRender() {
        if (mGlSurfaceView != null) {
            // Resumes the GL thread first, so a render requested after pauseRender can run.
            mGlSurfaceView.onResume();
            mGlSurfaceView.requestRender();
        }
    }

    public void pauseRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.onPause();
        }
    }

    public void setUpCamera(Camera mCamera) {
        setUpCamera(mCamera, 0, false, false);

    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        try {
            if (mUseOpenGL) {
                camera.setPreviewTexture(null);
            } else {
                // The non-OpenGL path needs setSurfaceView to have been called first, because
                // mSurfaceView is used here without a null check.
                if (this.mSurfaceView.getHolder() != null)
                    camera.setPreviewDisplay(this.mSurfaceView.getHolder());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        camera.setPreviewCallbackWithBuffer(null);
        Camera.Parameters parameters = camera.getParameters();
        parameters.getPreviewSize();

        // With flipVertical set, the rotation is mirrored: degrees 90 gives (360 - 90) % 360 =
        // 270, and 0 stays 0 because of the modulo.
        camera.setDisplayOrientation(flipVertical ? (360 - degrees) % 360 : degrees);

    }


    public void startPreview(Camera camera) {
        camera.startPreview();
    }


}
