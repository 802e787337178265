/*
 * Variant of the unsupported-codec exception that records whether the wrapped cause is a
 * MediaCodec.CodecException, a type added in API 21.
 */
package com.zaltatro.common.player.liveplayer.hardware;

import android.annotation.TargetApi;
import android.media.MediaCodec;

/**
 * 系统编解码的错误类，可区分是否为 MediaCodec.CodecException。
 */
@TargetApi(21)
public class NotSupportDecoderExceptionApi21 extends
		NotSupportDecoderException {

	public NotSupportDecoderExceptionApi21(Throwable cause) {
		super(cause);
		isCodecException = (cause instanceof MediaCodec.CodecException);
	}
}
