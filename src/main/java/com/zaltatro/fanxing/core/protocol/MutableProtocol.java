package com.zaltatro.fanxing.core.protocol;

/**
 * Marks a protocol that spends the user's coins; its answers may carry a coin notice.
 */
public interface MutableProtocol {
}
