/*
 * Receives transcode events from native code and forwards each one to the Transcode given at
 * construction, doing nothing when that reference is null.
 */
package com.zaltatro.shortvideo.media.process;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;

@CalledByNative
public class NativeTranscodeCallback {

  public static final String TAG = NativeTranscodeCallback.class.getSimpleName();

  private Transcode mTranscode;

  public NativeTranscodeCallback(Transcode transcode) {
    mTranscode = transcode;
  }

  @CalledByNative
  public void onSuccess() {
    if (mTranscode != null) {
      mTranscode.onSuccess();
    }
  }

  @CalledByNative
  public void onProgress(long progress) {
    if (mTranscode != null) {
      mTranscode.onProgress(progress);
    }
  }

  @CalledByNative
  public void onCancel() {
    if (mTranscode != null) {
      mTranscode.onCancel();
    }
  }

  public void onError() {
    if (mTranscode != null) {
      mTranscode.onError();
    }
  }

}
