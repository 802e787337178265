package com.zaltatro.collegeshortvideo;

import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FfmpegDecoder;
import com.zaltatro.shortvideo.media.codec.FrameInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the media engine's software decoder (native library "mediabase"): FfmpegDecoder's
 * native methods feed the H.264 packets to the served ffmpeg, which decodes them to I420 frames.
 * A frame takes the smallest presentation time of the packets given so far, as a decoder's output
 * comes in presentation order; an empty packet ends the input, and the remaining frames drain.
 */
@Implements(FfmpegDecoder.class)
public class HostFfmpegDecoder {

    private static final byte[] END = new byte[0];

    @RealObject
    private FfmpegDecoder decoder;
    private Process process;
    private OutputStream input;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final PriorityQueue<Long> times = new PriorityQueue<>();
    private int width;
    private int height;
    private int pending;
    private boolean ended;

    @Implementation
    protected static void nativeClassInit() {
    }

    @Implementation
    protected int native_create(int type, long codecCtx, MediaFormat format) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        try {
            // Every packet is decoded, as a phone's decoder does: no "-fflags nobuffer", which drops the
            // packets read while probing, and with them a stream's first key frame.
            process = HostFFmpegCmd.start(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-threads", "1",
                    "-probesize", "32", "-analyzeduration", "0", "-flags", "low_delay",
                    "-f", "h264", "-i", "pipe:0", "-f", "rawvideo", "-pix_fmt", "yuv420p", "pipe:1"));
        } catch (IOException e) {
            return -1;
        }
        input = process.getOutputStream();
        // The SPS and PPS, read as the native side reads a direct buffer: from its address to its
        // capacity, whatever its position (SoftVideoDecoder hands them over unflipped). A merged
        // file repeats them before each key frame, the recorder's own segment holds them only here.
        ByteBuffer extra = format.getByteBuffer("extra-data");
        if (extra != null) {
            byte[] config = new byte[extra.capacity()];
            ByteBuffer whole = extra.duplicate();
            whole.clear();
            whole.get(config);
            write(config);
        }
        final DataInputStream output = new DataInputStream(process.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] frame = new byte[width * height * 3 / 2];
                    output.readFully(frame);
                    frames.add(frame);
                }
            } catch (IOException end) {
                frames.add(END);
            }
        }, "decoder");
        reader.setDaemon(true);
        reader.start();
        ReflectionHelpers.setField(decoder, "mNativeHandle", 1L);
        return 0;
    }

    @Implementation
    protected int native_decode(FrameInfo in, FrameInfo out) {
        byte[] frame;
        try {
            if (in.size > 0) {
                byte[] packet = new byte[in.size];
                ByteBuffer data = in.data.duplicate();
                data.position(0);
                data.get(packet, 0, in.size);
                write(packet);
                times.add(in.ptsUs);
                pending++;
                // Waits only while frames are owed, so that the frames don't pile up here.
                frame = pending > 3 ? frames.poll(2, TimeUnit.SECONDS) : frames.poll();
            } else {
                if (!ended) {
                    ended = true;
                    input.close();
                }
                frame = frames.poll(10, TimeUnit.SECONDS);
            }
        } catch (IOException | InterruptedException e) {
            return -1;
        }
        if (frame == null || frame == END) {
            if (frame == END) {
                frames.add(END);
            }
            return 0;
        }
        pending--;
        if (out.data.hasArray()) {
            out.data.clear();
            out.data.put(frame);
            out.data.flip();
        } else {
            // A phone's direct buffers have a backing array, which the engine's filters read; the
            // JVM's have none, so the frame goes out in an array-backed buffer.
            out.data = ByteBuffer.wrap(frame);
        }
        out.size = frame.length;
        out.width = width;
        out.height = height;
        out.strideWidth = width;
        out.strideHeight = height;
        Long pts = times.poll();
        out.ptsUs = pts == null ? 0 : pts;
        out.flags = 0;
        return 1;
    }

    @Implementation
    protected void native_flush() {
    }

    @Implementation
    protected void native_destroy() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private void write(byte[] bytes) {
        try {
            input.write(bytes);
            input.flush();
        } catch (IOException e) {
            // the decoder stopped: its frames end there
        }
    }
}
