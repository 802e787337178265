/*
 * Builds one animated WebP file out of still WebP files named in a webpmux-style argument list.
 * nativeWebpMux walks the arguments: each frame file goes through readFrame and parseFrame and
 * gets its option string from applyFrameOptions. The gathered frames then go to mux, which lays
 * out the VP8X, ANIM and ANMF chunks behind a RIFF header. Image and alpha chunks are kept whole,
 * headers and padding included, so mux can copy them into each ANMF payload unchanged.
 */
package com.zaltatro.fanxing.webp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts still WebP images together into one animated WebP, taking webpmux's arguments:
 * "-frame FILE +DURATION[+X+Y[+DISPOSE]][-b|+b]" for each frame in order, then "-o OUTPUT".
 * The animation loops forever on a transparent background, over a canvas as large as the
 * largest frame.
 */
public class WebPMuxHelper {

    /**
     * One parsed frame plus its placement; alph and image hold complete chunks, while width and
     * height are in pixels.
     */
    private static class Frame {
        byte[] alph;
        byte[] image;
        int width;
        int height;
        boolean hasAlpha;
        int duration;
        int x;
        int y;
        boolean dispose;
        boolean noBlend;
    }

    /**
     * Writes the animation; 0 when written. Bad arguments or unreadable frames throw.
     */
    public static int nativeWebpMux(String[] args) throws IOException {
        List<Frame> frames = new ArrayList<>();
        String output = null;
        for (int i = 0; i < args.length; i++) {
            // -frame takes the file and its option string, and i += 2 plus the loop's own step
            // moves past all three. A -frame or -o at the very end without its arguments falls
            // through to the unknown-argument error.
            if ("-frame".equals(args[i]) && i + 2 < args.length) {
                Frame frame = readFrame(new File(args[i + 1]));
                applyFrameOptions(frame, args[i + 2]);
                frames.add(frame);
                i += 2;
            } else if ("-o".equals(args[i]) && i + 1 < args.length) {
                output = args[++i];
            } else {
                throw new IllegalArgumentException("unknown webpmux argument: " + args[i]);
            }
        }
        if (output == null || frames.isEmpty()) {
            throw new IllegalArgumentException("webpmux needs frames and -o");
        }
        // The output is opened only after every frame has been read and parsed, so a bad frame
        // throws before anything is written.
        FileOutputStream out = new FileOutputStream(output);
        try {
            out.write(mux(frames));
        } finally {
            out.close();
        }
        return 0;
    }

    /**
     * "+100+0+0+0-b": duration 100 ms at x 0, y 0, no disposal, without blending.
     */
    static void applyFrameOptions(Frame frame, String options) {
        String opts = options;
        if (opts.endsWith("-b")) {
            frame.noBlend = true;
            opts = opts.substring(0, opts.length() - 2);
        } else if (opts.endsWith("+b")) {
            opts = opts.substring(0, opts.length() - 2);
        }
        // For "+80+10" the split gives "", "80", "10"; the leading empty part is skipped, so the
        // duration is 80, x is 10 and y defaults to 0. A part that is not a number throws
        // NumberFormatException.
        String[] parts = opts.split("\\+");
        List<Integer> values = new ArrayList<>();
        for (String part : parts) {
            if (part.length() > 0) {
                values.add(Integer.parseInt(part));
            }
        }
        if (values.isEmpty()) {
            throw new IllegalArgumentException("frame options need a duration: " + options);
        }
        frame.duration = values.get(0);
        frame.x = values.size() > 1 ? values.get(1) : 0;
        frame.y = values.size() > 2 ? values.get(2) : 0;
        // Disposal is turned on only by a fourth value of exactly 1.
        frame.dispose = values.size() > 3 && values.get(3) == 1;
    }

    private static Frame readFrame(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // read may return fewer bytes than asked, so it loops until the array is full or the
            // stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return parseFrame(data);
    }

    /**
     * Takes the image (VP8 or VP8L) and alpha (ALPH) chunks and the size out of a still WebP.
     */
    static Frame parseFrame(byte[] data) throws IOException {
        // A RIFF file starts with "RIFF", a 4-byte size and "WEBP", so the chunks begin at offset
        // 12.
        if (data.length < 12 || !tag(data, 0).equals("RIFF") || !tag(data, 8).equals("WEBP")) {
            throw new IOException("not a webp file");
        }
        Frame frame = new Frame();
        int pos = 12;
        while (pos + 8 <= data.length) {
            String fourcc = tag(data, pos);
            int size = le32(data, pos + 4);
            int payload = pos + 8;
            // RIFF chunks are padded to an even length, so a 9-byte payload ends 10 bytes after
            // its header. The check below tolerates a missing pad byte at the end of the data.
            int end = payload + size + (size & 1);
            if (payload + size > data.length) {
                throw new IOException("truncated webp chunk " + fourcc);
            }
            // VP8X holds the canvas size as 24-bit values minus one. When it comes before the
            // image chunk, its size is the one kept.
            if ("VP8X".equals(fourcc)) {
                frame.width = le24(data, payload + 4) + 1;
                frame.height = le24(data, payload + 7) + 1;
            } else if ("ALPH".equals(fourcc)) {
                frame.alph = copy(data, pos, Math.min(end, data.length) - pos);
                frame.hasAlpha = true;
            } else if ("VP8 ".equals(fourcc)) {
                frame.image = copy(data, pos, Math.min(end, data.length) - pos);
                if (frame.width == 0) {
                    // A VP8 keyframe stores width and height as 14-bit fields after its frame tag
                    // and start code; the top two bits of each are scaling and are masked off.
                    frame.width = (le16(data, payload + 6) & 0x3fff);
                    frame.height = (le16(data, payload + 8) & 0x3fff);
                }
            } else if ("VP8L".equals(fourcc)) {
                frame.image = copy(data, pos, Math.min(end, data.length) - pos);
                // VP8L stores, after one signature byte, width minus one and height minus one in
                // 14 bits each, then the alpha hint bit.
                int bits = le32(data, payload + 1);
                if (frame.width == 0) {
                    frame.width = (bits & 0x3fff) + 1;
                    frame.height = ((bits >> 14) & 0x3fff) + 1;
                }
                frame.hasAlpha |= ((bits >> 28) & 1) == 1;
            }
            pos = end;
        }
        if (frame.image == null || frame.width <= 0 || frame.height <= 0) {
            throw new IOException("webp without an image");
        }
        return frame;
    }

    static byte[] mux(List<Frame> frames) {
        int canvasWidth = 0;
        int canvasHeight = 0;
        boolean alpha = false;
        for (Frame f : frames) {
            // The canvas is the bounding box of all frames at their offsets: a 100x80 frame at 0,0
            // and a 50x50 one at 60,40 give 110x90.
            canvasWidth = Math.max(canvasWidth, f.x + f.width);
            canvasHeight = Math.max(canvasHeight, f.y + f.height);
            alpha |= f.hasAlpha;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // VP8X: animation flag, alpha flag when a frame has transparency, canvas size.
        ByteArrayOutputStream vp8x = new ByteArrayOutputStream();
        vp8x.write(0x02 | (alpha ? 0x10 : 0));
        writeLe(vp8x, 0, 3);
        writeLe(vp8x, canvasWidth - 1, 3);
        writeLe(vp8x, canvasHeight - 1, 3);
        writeChunk(body, "VP8X", vp8x.toByteArray());
        // ANIM: transparent background, loop forever.
        ByteArrayOutputStream anim = new ByteArrayOutputStream();
        writeLe(anim, 0, 4);
        writeLe(anim, 0, 2);
        writeChunk(body, "ANIM", anim.toByteArray());
        for (Frame f : frames) {
            ByteArrayOutputStream anmf = new ByteArrayOutputStream();
            // ANMF stores the offsets halved, so x 10 is written as 5. The flags byte uses 0x02
            // for no blending and 0x01 for dispose.
            writeLe(anmf, f.x / 2, 3);
            writeLe(anmf, f.y / 2, 3);
            writeLe(anmf, f.width - 1, 3);
            writeLe(anmf, f.height - 1, 3);
            writeLe(anmf, f.duration, 3);
            anmf.write((f.noBlend ? 0x02 : 0) | (f.dispose ? 0x01 : 0));
            // Inside the frame, the alpha chunk goes before the image chunk.
            if (f.alph != null) {
                anmf.write(f.alph, 0, f.alph.length);
            }
            anmf.write(f.image, 0, f.image.length);
            writeChunk(body, "ANMF", anmf.toByteArray());
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        writeTag(file, "RIFF");
        // The RIFF size counts the "WEBP" tag and every chunk, but not the first eight bytes.
        writeLe(file, 4 + body.size(), 4);
        writeTag(file, "WEBP");
        byte[] bytes = body.toByteArray();
        file.write(bytes, 0, bytes.length);
        return file.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String fourcc, byte[] payload) {
        writeTag(out, fourcc);
        // The size field holds the real payload length, without the pad byte added after an odd
        // payload.
        writeLe(out, payload.length, 4);
        out.write(payload, 0, payload.length);
        if ((payload.length & 1) == 1) {
            out.write(0);
        }
    }

    private static void writeTag(ByteArrayOutputStream out, String tag) {
        for (int i = 0; i < 4; i++) {
            out.write(tag.charAt(i));
        }
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    private static String tag(byte[] data, int pos) {
        return new String(new char[]{(char) data[pos], (char) data[pos + 1], (char) data[pos + 2], (char) data[pos + 3]});
    }

    private static int le16(byte[] d, int p) {
        return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
    }

    private static int le24(byte[] d, int p) {
        return le16(d, p) | (d[p + 2] & 0xff) << 16;
    }

    private static int le32(byte[] d, int p) {
        return le24(d, p) | (d[p + 3] & 0xff) << 24;
    }

    private static byte[] copy(byte[] d, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(d, from, out, 0, length);
        return out;
    }
}
