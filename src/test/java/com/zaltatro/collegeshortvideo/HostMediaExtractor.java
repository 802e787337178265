package com.zaltatro.collegeshortvideo;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The phone's media extractor (MediaExtractor) for a media file on disk: its tracks as the served
 * ffprobe reads them (codec, size, sample rate, channels, duration), and their samples in the
 * file's order, each with its time, key flag and bytes, read from where it lies in the file. A
 * source that isn't a file on disk fails to open.
 */
@Implements(MediaExtractor.class)
public class HostMediaExtractor {

    private final List<MediaFormat> formats = new ArrayList<>();
    /** Every sample in the file's order: track, time in µs, size, place in the file, key frame. */
    private final List<long[]> samples = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private RandomAccessFile file;
    private int at;

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        JSONObject probe = HostFFmpegCmd.probe(path);
        String packets = HostFFmpegCmd.output(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "packet=stream_index,pts_time,size,pos,flags", "-of", "csv=p=0", path));
        JSONArray streams = probe == null ? null : probe.optJSONArray("streams");
        if (streams == null || packets == null) {
            throw new IOException("Failed to instantiate extractor.");
        }
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            String codec = stream.optString("codec_name");
            String mime = codec.equals("h264") ? "video/avc" : codec.equals("hevc") ? "video/hevc"
                    : codec.equals("aac") ? "audio/mp4a-latm" : codec.equals("mp3") ? "audio/mpeg"
                    : stream.optString("codec_type") + "/" + codec;
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            format.setLong(MediaFormat.KEY_DURATION, (long) (stream.optDouble("duration",
                    HostFFmpegCmd.durationMs(probe) / 1000.0) * 1e6));
            if (mime.startsWith("video/")) {
                format.setInteger(MediaFormat.KEY_WIDTH, stream.optInt("width"));
                format.setInteger(MediaFormat.KEY_HEIGHT, stream.optInt("height"));
            } else {
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, stream.optInt("sample_rate"));
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, stream.optInt("channels"));
            }
            formats.add(format);
        }
        for (String line : packets.split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length >= 5 && !fields[1].equals("N/A") && !fields[3].equals("N/A")) {
                samples.add(new long[]{Long.parseLong(fields[0]), (long) (Double.parseDouble(fields[1]) * 1e6),
                        Long.parseLong(fields[2]), Long.parseLong(fields[3]), fields[4].contains("K") ? 1 : 0});
            }
        }
        file = new RandomAccessFile(path, "r");
    }

    @Implementation
    protected int getTrackCount() {
        return formats.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(formats.get(index));
    }

    @Implementation
    protected void selectTrack(int index) {
        if (!selected.contains(index)) {
            selected.add(index);
            at = next(0);
        }
    }

    /** The first sample from this one on of a selected track (the end when there is none). */
    private int next(int from) {
        while (from < samples.size() && !selected.contains((int) samples.get(from)[0])) {
            from++;
        }
        return from;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return at < samples.size() ? (int) samples.get(at)[0] : -1;
    }

    @Implementation
    protected long getSampleTime() {
        return at < samples.size() ? samples.get(at)[1] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return at < samples.size() && samples.get(at)[4] == 1 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
        if (at >= samples.size()) {
            return -1;
        }
        long[] sample = samples.get(at);
        byte[] data = new byte[(int) sample[2]];
        file.seek(sample[3]);
        file.readFully(data);
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.limit(offset + data.length);
        buffer.position(offset);
        return data.length;
    }

    @Implementation
    protected boolean advance() {
        at = next(at + 1);
        return at < samples.size();
    }

    /**
     * Each selected track to its last key frame at or before the time (its first when there is
     * none), as the app asks (SEEK_TO_PREVIOUS_SYNC); the earliest of them.
     */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int earliest = samples.size();
        for (int track : selected) {
            int found = -1;
            for (int i = 0; i < samples.size(); i++) {
                long[] sample = samples.get(i);
                if (sample[0] == track && sample[4] == 1 && (found < 0 || sample[1] <= timeUs)) {
                    found = i;
                }
            }
            earliest = Math.min(earliest, found < 0 ? samples.size() : found);
        }
        at = next(earliest);
    }

    @Implementation
    protected void release() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
