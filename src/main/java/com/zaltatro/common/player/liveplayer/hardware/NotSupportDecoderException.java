/*
 * Unchecked exception that wraps why a codec could not be set up; isCodecException stays false
 * unless a subclass sets it.
 */
package com.zaltatro.common.player.liveplayer.hardware;

public class NotSupportDecoderException extends RuntimeException {

	protected boolean isCodecException;

	public NotSupportDecoderException(Throwable cause) {
		super(cause);
	}

	public boolean isCodecException() {
		return isCodecException;
	}
}
