package com.zaltatro.college.kugouim.constract.listener;

/**
 * Progress of a message's file upload: bytes done of total, then finish or error.
 */
public interface ProgressListener {
    void onProgress(long total, long done);

    void onFinish();

    void onError(int code, String message);
}
