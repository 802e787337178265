package com.zaltatro.fanxing.core.protocol;

/**
 * A page (activity) whose protocols are registered under its tag, so that they can all be
 * cancelled when the page goes away.
 */
public interface TagProvider {
    String getTag();
}
