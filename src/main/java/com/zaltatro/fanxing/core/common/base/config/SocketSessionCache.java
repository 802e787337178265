/*
 * Holds a static socket address list. The config parsers call clearSessions to reset it to null
 * whenever a new config is parsed.
 */
package com.zaltatro.fanxing.core.common.base.config;

import com.zaltatro.fanxing.core.socket.SocketAddress;

import java.util.List;

public class SocketSessionCache {

	private static List<SocketAddress> sessions;

	public static void clearSessions() {
        sessions = null;
	}
}
