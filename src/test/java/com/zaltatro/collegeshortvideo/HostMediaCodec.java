package com.zaltatro.collegeshortvideo;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * The phone's decoders (MediaCodec), on Robolectric's codec, which turns each input buffer into an
 * output buffer with the sample's time and flags, with buffers that hold a sample of
 * HostMediaExtractor's. A video decoder's output released to render reaches the surface that it
 * was configured with, whose SurfaceTexture hears of the new frame as from the phone's decoder
 * (no picture: the host's GL draws nothing). An audio decoder's output is the sample's length of
 * PCM (1024 frames an AAC sample, 1152 or 576 an MP3 one), in silence: the host has no sound.
 * Encoders stay as Robolectric has them.
 */
@Implements(MediaCodec.class)
public class HostMediaCodec extends ShadowMediaCodec {

    private Decoder decoder;

    /** One decoder's work; Robolectric's codec calls it as it configures and as each buffer comes in. */
    private static final class Decoder implements CodecConfig.Codec {
        Surface surface;
        int pcmBytes;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.surface = surface;
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int frames = !mime.equals("audio/mpeg") ? 1024 : rate >= 32000 ? 1152 : 576;
                pcmBytes = frames * 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (pcmBytes == 0) {
                out.put(in);
            } else if (in.hasRemaining()) {
                out.put(new byte[pcmBytes]);
            }
        }
    }

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        synchronized (HostMediaCodec.class) {
            if (!encoder && nameIsType) {
                decoder = new Decoder();
                int size = name.startsWith("video/") ? 1 << 20 : 1 << 16;
                ShadowMediaCodec.addDecoder(name, new CodecConfig(size, size, decoder));
            }
            super.__constructor__(name, nameIsType, encoder);
        }
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        if (render && decoder != null && decoder.surface != null) {
            SurfaceTexture texture = HostSurface.texture(decoder.surface);
            if (texture != null) {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
            }
        }
    }
}
