package com.zaltatro.collegeshortvideo;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The phone's bitmap encoder: Robolectric's bitmap writes PNG and JPEG but has no WebP writer, so a
 * bitmap compressed as WebP goes as a PNG to the served ffmpeg, which encodes it with libwebp at
 * the quality asked for. Under {@code @GraphicsMode(NATIVE)} the host's native bitmap, which writes
 * WebP itself, stays in place.
 */
@Implements(value = Bitmap.class, shadowPicker = HostBitmap.Picker.class)
public class HostBitmap extends ShadowLegacyBitmap {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(HostBitmap.class, ShadowNativeBitmap.class);
        }
    }

    @Implementation
    @Override
    protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
        if (!format.name().startsWith("WEBP")) {
            return super.compress(format, quality, stream);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (!super.compress(Bitmap.CompressFormat.PNG, 100, png)) {
            return false;
        }
        byte[] webp = HostFFmpegCmd.bytes(Arrays.asList("ffmpeg", "-v", "error", "-f", "png_pipe", "-i", "-",
                "-c:v", "libwebp", "-quality", String.valueOf(quality), "-f", "webp", "-"), png.toByteArray());
        try {
            if (webp == null) {
                return false;
            }
            stream.write(webp);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
