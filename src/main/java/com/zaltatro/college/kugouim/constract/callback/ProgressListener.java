package com.zaltatro.college.kugouim.constract.callback;

/**
 * A message upload listener of the chat rows: the finish of the upload reaches onSuccess.
 */
public interface ProgressListener extends com.zaltatro.college.kugouim.constract.listener.ProgressListener {

    void onSuccess();

    @Override
    default void onFinish() {
        onSuccess();
    }
}
