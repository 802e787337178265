package com.zaltatro.collegeshortvideo;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * The phone's camera: Robolectric's camera, which also previews into a SurfaceTexture, telling the
 * texture of a new frame 30 times a second while the preview runs, as the camera driver does.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    private final Handler driver = new Handler(Looper.getMainLooper());
    private SurfaceTexture previewTexture;

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
    }

    @Implementation
    @Override
    protected void startPreview() {
        boolean running = isPreviewing();
        super.startPreview();
        if (!running) {
            nextFrame();
        }
    }

    private void nextFrame() {
        if (!isPreviewing() || isReleased() || previewTexture == null) {
            return;
        }
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(previewTexture)));
        driver.postDelayed(this::nextFrame, 33);
    }
}
