/*
 * A node in a tree of page sources that encodes itself as a string.
 */
package com.zaltatro.fanxing.core.analytics;

public interface PageSource {
    public void pushSource(PageSource source);

    public void popSource(PageSource source);

    String encodeSource();
}
