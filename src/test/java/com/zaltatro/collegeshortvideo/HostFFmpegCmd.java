package com.zaltatro.collegeshortvideo;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the media engine's command-line library (ffmpeg, x264, fdk-aac built into the app's
 * native "mediabase"): FFmpegCmd's native methods hand each command line on to the served ffmpeg
 * and ffprobe programs on this machine (Debian's, on x86_64 and aarch64 alike). ffmpeg reports its
 * progress as the native library does, through FFmpegCmd.onEventCallback ("frame_pts", seconds).
 * The other stand-ins of the engine run the same programs through the helpers below.
 */
@Implements(FFmpegCmd.class)
public class HostFFmpegCmd {

    @Implementation
    protected static int executeFfmpegCmdNative(String cmd) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-loglevel", "error",
                "-nostats", "-progress", "pipe:1"));
        args.addAll(arguments(cmd));
        try {
            Process process = start(args);
            BufferedReader progress = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = progress.readLine()) != null; ) {
                if (line.startsWith("out_time_us=") && !line.endsWith("N/A")) {
                    Bundle event = new Bundle();
                    event.putDouble("frame_pts", Long.parseLong(line.substring(12)) / 1e6);
                    FFmpegCmd.onEventCallback(event);
                }
            }
            return finish(process, args);
        } catch (IOException | InterruptedException e) {
            System.err.println("ffmpeg: " + e);
            return -1;
        }
    }

    @Implementation
    protected static String executeFfprobeCmdNative(String cmd) {
        List<String> args = new ArrayList<>();
        args.add("ffprobe");
        args.addAll(arguments(cmd));
        return output(args);
    }

    /**
     * A command line as the native library reads it: words split at spaces, a quoted word kept
     * whole, the program's own name left out.
     */
    static List<String> arguments(String cmd) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : cmd.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        if (!words.isEmpty() && (words.get(0).equals("ffmpeg") || words.get(0).equals("ffprobe"))) {
            words.remove(0);
        }
        return words;
    }

    static Process start(List<String> args) throws IOException {
        return new ProcessBuilder(args).start();
    }

    /** Waits for the program; its error output is printed when it fails. */
    static int finish(Process process, List<String> args) throws IOException, InterruptedException {
        byte[] errors = read(process.getErrorStream());
        int code = process.waitFor();
        if (code != 0) {
            System.err.println(String.join(" ", args) + " -> " + code + "\n" + new String(errors, StandardCharsets.UTF_8));
        }
        return code;
    }

    /** A program's output as text, or null when it fails. */
    static String output(List<String> args) {
        byte[] out = bytes(args);
        return out == null ? null : new String(out, StandardCharsets.UTF_8);
    }

    /** A program's output, or null when it fails. */
    static byte[] bytes(List<String> args) {
        return bytes(args, null);
    }

    /** A program's output for the input given, or null when it fails. */
    static byte[] bytes(List<String> args, byte[] input) {
        try {
            Process process = start(args);
            Thread feeder = new Thread(() -> {
                try (java.io.OutputStream in = process.getOutputStream()) {
                    if (input != null) {
                        in.write(input);
                    }
                } catch (IOException e) {
                    // the program stopped reading
                }
            }, "ffmpeg-input");
            feeder.start();
            byte[] out = read(process.getInputStream());
            return finish(process, args) == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** Runs ffmpeg with these arguments; true when it succeeds. */
    static boolean ffmpeg(String... args) {
        List<String> all = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-loglevel", "error", "-y"));
        all.addAll(Arrays.asList(args));
        return output(all) != null;
    }

    /** ffprobe's JSON of a file's format and streams, or null when it can't be read. */
    static JSONObject probe(String path) {
        String json = output(Arrays.asList("ffprobe", "-v", "quiet", "-print_format", "json", "-show_format",
                "-show_streams", path));
        try {
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The first stream of a type ("video", "audio") in probe's result, or null. */
    static JSONObject stream(JSONObject probe, String type) {
        JSONArray streams = probe == null ? null : probe.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            if (type.equals(streams.optJSONObject(i).optString("codec_type"))) {
                return streams.optJSONObject(i);
            }
        }
        return null;
    }

    /** A file's duration in ms, 0 when unknown. */
    static long durationMs(JSONObject probe) {
        return probe == null ? 0 : (long) (probe.optJSONObject("format").optDouble("duration", 0) * 1000);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
