/*
 * Carries one connected flag, set at construction and public for reading or change.
 */
package com.zaltatro.fanxing.common.network;

public class NetworkState {
	public NetworkState(boolean connected) {
		this.connected = connected;
	}

	public boolean connected;
}
