/*
 * Supplies MediaExtractor instances opened on one Uri, with optional request headers. Every call
 * opens a fresh extractor, and the audio request just opens another one on the same source. Each
 * returned instance belongs to the caller, who releases it.
 */
package com.zaltatro.shortvideo.media.player.common;

import android.content.Context;
import android.media.MediaExtractor;
import android.net.Uri;

import com.zaltatro.shortvideo.media.player.MediaSource;

import java.io.IOException;
import java.util.Map;

/**
 * 以Uri（文件路径、content://、http）为数据源；每次取解复用器都新建一个
 */
public class UriSource implements MediaSource {

    private final Context mContext;
    private final Uri mUri;
    private final Map<String, String> mHeaders;

    public UriSource(Context context, Uri uri) {
        this(context, uri, null);
    }

    public UriSource(Context context, Uri uri, Map<String, String> headers) {
        mContext = context;
        mUri = uri;
        mHeaders = headers;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public MediaExtractor getVideoExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            // Without a Context the Uri string is passed as a plain path or URL, and any headers
            // are not sent.
            if (mContext != null) {
                extractor.setDataSource(mContext, mUri, mHeaders);
            } else {
                extractor.setDataSource(mUri.toString());
            }
        } catch (IOException e) {
            // The extractor is released before the exception is rethrown, so a failed open leaves
            // no native extractor behind.
            extractor.release();
            throw e;
        }
        return extractor;
    }

    @Override
    public MediaExtractor getAudioExtractor() throws IOException {
        // Audio gets its own extractor instance, independent of the video one.
        return getVideoExtractor();
    }
}
