package com.zaltatro.collegeshortvideo;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The phone's Surface of a SurfaceTexture, whose frames reach that texture (a phone links them in
 * its native buffer queue). Robolectric's surface keeps the texture that it was made from, but its
 * surface for native drawing (@GraphicsMode(NATIVE)) keeps none: there this keeps it, so that
 * HostMediaCodec can tell a decoder's texture of each frame rendered (the publish page's preview)
 * under both modes.
 */
@Implements(value = Surface.class, shadowPicker = HostSurface.Picker.class, isInAndroidSdk = false)
public class HostSurface {

    private static final Map<Surface, SurfaceTexture> TEXTURES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The texture that the surface was made from, or null. */
    static SurfaceTexture texture(Surface surface) {
        Object shadow = Shadow.extract(surface);
        return shadow instanceof ShadowSurface ? ((ShadowSurface) shadow).getSurfaceTexture() : TEXTURES.get(surface);
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowSurface.class, Native.class);
        }
    }

    @Implements(value = Surface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Native extends ShadowNativeSurface {
        @RealObject
        private Surface surface;

        @Implementation
        protected void __constructor__(SurfaceTexture texture) {
            TEXTURES.put(surface, texture);
            Shadow.invokeConstructor(Surface.class, surface, ClassParameter.from(SurfaceTexture.class, texture));
        }
    }
}
