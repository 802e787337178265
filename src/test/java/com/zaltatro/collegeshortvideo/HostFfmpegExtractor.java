/*
 * Replaces FfmpegExtractor's native methods with ffprobe and ffmpeg processes run on the host.
 * Creating an extractor probes the file, lists every video packet's time, size and key flag, and
 * stores a Source under a new handle in a static map; every later call looks that handle up.
 * Format info takes SPS and PPS from the first frame rewritten as Annex B. startNative spawns an
 * ffmpeg that streams the packets' raw payloads, and readNative cuts that stream by the listed
 * sizes, one packet per call in list order. stopNative ends the process, and releaseNative also
 * drops the handle.
 */
package com.zaltatro.collegeshortvideo;

import android.media.MediaCodec;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.FormatInfo;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the media engine's extractor (native library "mediabase"): FfmpegExtractor's native
 * methods read a file with the served ffprobe (format, packet times and key frames) and ffmpeg
 * (the video packets as they are stored, and the SPS and PPS), and hand the H.264 packets out in
 * decoding order, with start codes where the caller asks for them.
 */
@Implements(FfmpegExtractor.class)
public class HostFfmpegExtractor {

    /**
     * incrementAndGet runs before the first use, so handles start at 1 and never clash with the -1
     * that creation returns on failure.
     */
    private static final AtomicLong HANDLES = new AtomicLong();
    /**
     * An entry lives from a successful createFfmpegExtractorNative until releaseNative for its
     * handle.
     */
    private static final Map<Long, Source> SOURCES = new ConcurrentHashMap<>();

    /** One opened file. */
    static final class Source {
        final String path;
        final JSONObject probe;
        /**
         * Each entry is {ptsUs, sizeBytes, key 1 or 0}, in ffprobe's order; readNative splits
         * ffmpeg's output with these sizes, so both must list packets in the same order.
         */
        final List<long[]> packets = new ArrayList<>();
        DataInputStream stream;
        Process process;
        /**
         * Index of the packet readNative hands out next; startNative sets it back to 0.
         */
        int next;

        Source(String path, JSONObject probe) {
            this.path = path;
            this.probe = probe;
        }
    }

    /** The file that an extractor handle reads, or null. */
    static String pathOf(long handle) {
        Source source = SOURCES.get(handle);
        return source == null ? null : source.path;
    }

    @Implementation
    protected static long createFfmpegExtractorNative(String path) {
        JSONObject probe = HostFFmpegCmd.probe(path);
        // A file without a video stream gets no handle.
        if (HostFFmpegCmd.stream(probe, "video") == null) {
            return -1;
        }
        Source source = new Source(path, probe);
        // pts in µs, size in bytes, key frame, one line a packet in decoding order
        String packets = HostFFmpegCmd.output(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "packet=pts_time,size,flags", "-of", "csv=p=0", path));
        if (packets == null) {
            return -1;
        }
        for (String line : packets.split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length >= 3) {
                // A pts of N/A becomes 0; for example "1.5,2048,K_" becomes {1500000, 2048, 1},
                // and flags without K give 0.
                double pts = fields[0].equals("N/A") ? 0 : Double.parseDouble(fields[0]);
                source.packets.add(new long[]{(long) (pts * 1e6), Long.parseLong(fields[1]), fields[2].contains("K") ? 1 : 0});
            }
        }
        long handle = HANDLES.incrementAndGet();
        SOURCES.put(handle, source);
        return handle;
    }

    @Implementation
    protected static int getVideoStreamIndexNative(long handle) {
        // -1 when the probe has no streams array, otherwise the index field of the video stream
        // that HostFFmpegCmd.stream picks.
        return SOURCES.get(handle).probe.optJSONArray("streams") == null ? -1
                : HostFFmpegCmd.stream(SOURCES.get(handle).probe, "video").optInt("index");
    }

    @Implementation
    protected FormatInfo getFormatInfoNative(long handle, int videoStreamIndex) {
        Source source = SOURCES.get(handle);
        JSONObject video = HostFFmpegCmd.stream(source.probe, "video");
        JSONObject audio = HostFFmpegCmd.stream(source.probe, "audio");
        FormatInfo info = new FormatInfo();
        info.codecContext = handle;
        info.width = video.optInt("width");
        info.height = video.optInt("height");
        // Stream duration in seconds becomes ms (12.5 becomes 12500); when it is missing or 0, the
        // whole file's duration is used.
        info.vidoeDuration = (long) (video.optDouble("duration", 0) * 1000);
        if (info.vidoeDuration <= 0) {
            info.vidoeDuration = HostFFmpegCmd.durationMs(source.probe);
        }
        info.audioDuraion = audio == null ? 0 : (long) (audio.optDouble("duration", 0) * 1000);
        // SPS (NAL type 7) and PPS (8) without start codes, as the first key frame carries them
        byte[] annexB = HostFFmpegCmd.bytes(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-i", source.path,
                "-map", "0:v:0", "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-frames:v", "1", "-f", "h264", "-"));
        // A failed ffmpeg run counts as no bytes, so no SPS or PPS is found and the method returns
        // null.
        for (byte[] nal : nalUnits(annexB == null ? new byte[0] : annexB)) {
            // The low five bits of the first header byte give the NAL type, so 0x67 gives 7 and
            // 0x68 gives 8.
            int type = nal.length > 0 ? nal[0] & 0x1f : 0;
            if (type == 7 && info.sps == null) {
                info.sps = nal;
            } else if (type == 8 && info.pps == null) {
                info.pps = nal;
            }
        }
        // Both parameter sets are required; if either is missing, the caller gets null.
        return info.sps == null || info.pps == null ? null : info;
    }

    @Implementation
    protected static boolean startNative(long handle) {
        Source source = SOURCES.get(handle);
        try {
            // The packets' payloads as stored (length-prefixed NAL units), one after another
            source.process = HostFFmpegCmd.start(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-i", source.path,
                    "-map", "0:v:0", "-c", "copy", "-f", "data", "-"));
            source.stream = new DataInputStream(source.process.getInputStream());
            source.next = 0;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static int readNative(long handle, int streamIndex, FrameInfo packet, boolean isRawH264,
                                    boolean isNeedStartCode) {
        Source source = SOURCES.get(handle);
        // -1 for an unknown handle, an extractor that was never started or has been stopped, or
        // one whose listed packets are all handed out.
        if (source == null || source.stream == null || source.next >= source.packets.size()) {
            return -1;
        }
        long[] entry = source.packets.get(source.next++);
        byte[] payload = new byte[(int) entry[1]];
        try {
            // Blocks until the whole packet has arrived; a stream that ends early throws, and the
            // call returns -1.
            source.stream.readFully(payload);
        } catch (IOException e) {
            return -1;
        }
        if (isNeedStartCode) {
            // Each 4-byte big-endian length is overwritten in place with 00 00 00 01, so the size
            // stays the same: for 00 00 00 05 plus 5 bytes, then 00 00 00 02 plus 2 bytes, at
            // moves 0, 9, 15 and the loop stops.
            for (int at = 0; at + 4 <= payload.length; ) {
                int length = ((payload[at] & 0xff) << 24) | ((payload[at + 1] & 0xff) << 16)
                        | ((payload[at + 2] & 0xff) << 8) | (payload[at + 3] & 0xff);
                payload[at] = 0;
                payload[at + 1] = 0;
                payload[at + 2] = 0;
                payload[at + 3] = 1;
                at += 4 + length;
            }
        }
        packet.data.clear();
        packet.data.put(payload);
        // flip leaves the buffer readable from 0 up to the payload length.
        packet.data.flip();
        packet.size = payload.length;
        packet.ptsUs = entry[0];
        // Decoding time is set to the presentation time.
        packet.dtsUs = entry[0];
        // next has already been advanced, so it equals the list size only on the last packet,
        // which is the only one that gets END_OF_STREAM.
        packet.flags = (entry[2] == 1 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0)
                | (source.next == source.packets.size() ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return 1;
    }

    @Implementation
    protected static void stopNative(long handle) {
        Source source = SOURCES.get(handle);
        // The handle stays in the map, so startNative can run again and reads from the first
        // packet.
        if (source != null && source.process != null) {
            source.process.destroy();
            source.process = null;
            source.stream = null;
        }
    }

    @Implementation
    protected static void releaseNative(long handle) {
        // The process is ended before its Source leaves the map, since afterwards nothing can
        // reach it.
        stopNative(handle);
        SOURCES.remove(handle);
    }

    /** The NAL units of an Annex B stream, without their start codes. */
    static List<byte[]> nalUnits(byte[] annexB) {
        List<byte[]> units = new ArrayList<>();
        ByteArrayOutputStream unit = null;
        for (int i = 0; i < annexB.length; i++) {
            // Only the three-byte pattern is matched; a four-byte start code leaves its first zero
            // at the end of the previous unit, and trimZeros removes it. Bytes before the first
            // start code are dropped.
            if (i + 2 < annexB.length && annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 1) {
                if (unit != null) {
                    units.add(trimZeros(unit.toByteArray()));
                }
                unit = new ByteArrayOutputStream();
                // Together with the loop's own i++, this skips all three start-code bytes.
                i += 2;
            } else if (unit != null) {
                unit.write(annexB[i]);
            }
        }
        if (unit != null) {
            units.add(trimZeros(unit.toByteArray()));
        }
        return units;
    }

    /** Drops the zero that a four-byte start code leaves at the end of the unit before it. */
    private static byte[] trimZeros(byte[] nal) {
        int end = nal.length;
        // Removes every trailing zero byte, not only one.
        while (end > 0 && nal[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(nal, end);
    }
}
