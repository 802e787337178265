/*
 * Contract for a request that takes an urgency flag, a range and a maximum count, and reports its
 * result through a ResponseCallback.
 */
package com.zaltatro.fanxing.core.protocol;

public interface PagedProtocolRequest {
	void request2(boolean isUrgency, int range, int maxCount, HttpProtocol.ResponseCallback responseCallback);
}
