/*
 * Contract for a request that takes an urgency flag and reports its result through a
 * ResponseCallback.
 */
package com.zaltatro.fanxing.core.protocol;

public interface ProtocolRequest {
	void requestData(boolean isUrgency, HttpProtocol.ResponseCallback responseCallback);
}
