/*
 * Supplies a local lyric file path for an audio id, stored as a .krc file in a "krc" cache
 * directory. loadLyric answers from the cache when a non-empty file exists. Otherwise requestLyric
 * fetches a JSON reply through SongUrlProtocol, Base64-decodes its content and writes it to the
 * cache before reporting the path. Every failure path ends in onFailure, and nothing is reported
 * when the callback is null.
 */
package com.zaltatro.fanxing.shortvideo.song.download;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongUrlProtocol;
import com.zaltatro.shortvideo.common.util.Base64Codec;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class KrcLoader {
    private static KrcLoader instance;

    /**
     * Lazily creates the single shared loader; it holds no state of its own.
     */
    public static KrcLoader getInstance() {
        if (instance == null) {
            instance = new KrcLoader();
        }
        return instance;
    }

    private KrcLoader() {

    }

    /**
     * A cache hit calls onSuccess before this method returns; a miss answers later, from the
     * request callbacks.
     */
    public void loadLyric(Context context, String audioId, String songName , int audioSource, final KrcLoadCallback callback) {
        String cachedPath = getCachedPath(context, audioId);
        if (!TextUtils.isEmpty(cachedPath)) {
            if (callback != null) {
                callback.onSuccess(cachedPath);
            }
        } else {
            requestLyric(context, audioId, audioSource, callback);
        }
    }

    /**
     * The reply is checked in stages: an empty body, a status other than 1, empty content, bad
     * JSON or bad Base64 each report onFailure and stop before any file is touched.
     */
    private void requestLyric(final Context context, final String audioId, final int audioSource, final KrcLoadCallback callback) {
        SongUrlProtocol krcProtocol = new SongUrlProtocol(context);
        krcProtocol.loadUrl(audioId, audioSource , new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String data) {
                DebugLog.debugTag("devuser","" + data);
                if (TextUtils.isEmpty(data)) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    String content = "";
                    try {
                        JSONObject json = new JSONObject(data);
                        // optInt yields 0 when status is missing, which is also treated as a
                        // failure.
                        int status = json.optInt("status");
                        if (status != 1) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        content = json.optString("content");
                        if (TextUtils.isEmpty(content)) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                    byte[] bytes = null;
                    try {
                        bytes = Base64Codec.decode(content);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                    // Same name that getCachedPath looks for, so the next loadLyric finds this
                    // file.
                    File saveFile = new File(getCacheDir(context), audioId + ".krc");
                    String cachedPath = saveFile.getAbsolutePath();
                    // Bytes go to a side file first and are moved into place only after a
                    // successful write, so a partly written file never sits under the name that
                    // getCachedPath accepts.
                    File tempFile = new File(cachedPath + ".temp");
                    // Clears any leftover from an earlier attempt.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    boolean success = FileUtils2.writeBytes(tempFile.getAbsolutePath(), bytes);
                    if (success) {
                        tempFile.renameTo(saveFile);
                        if (callback != null) {
                            callback.onSuccess(cachedPath);
                        }
                    } else {
                        tempFile.delete();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                DebugLog.debugTag("devuser","errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Returns the absolute path of a non-empty cached file, or null for an empty id or a missing
     * file. A zero-length file is deleted and treated as missing, so the next load fetches it
     * again.
     */
    public String getCachedPath(Context context, String audioId) {
        if (TextUtils.isEmpty(audioId)) {
            return null;
        }
        File cacheDir = getCacheDir(context);
        File krcFile = new File(cacheDir, audioId + ".krc");
        String path = null;
        if (krcFile.exists()) {
            if (krcFile.length() > 0) {
                path = krcFile.getAbsolutePath();
            } else {
                krcFile.delete();
            }
        }
        return path;
    }

    /**
     * Resolves the "krc" cache subdirectory and creates it, with parents, when it is absent, so
     * writes and lookups share one location.
     */
    private File getCacheDir(Context context) {
        File cacheDir = CacheDirUtil.getCacheDir(context, "krc");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Result of loadLyric: onSuccess gets an absolute file path, and onFailure carries no reason.
     */
    public interface KrcLoadCallback {
        void onSuccess(String savedPath);

        void onFailure();
    }
}
