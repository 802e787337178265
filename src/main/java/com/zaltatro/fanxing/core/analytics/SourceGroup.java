/*
 * Composite PageSource that keeps its children in insertion order; encoding concatenates each
 * child's encoding after the separator, and every push or pop schedules a refresh of
 * PageSourceCollection's cached string.
 */
package com.zaltatro.fanxing.core.analytics;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SourceGroup implements PageSource {
    private LinkedHashMap<String, PageSource> children;
    private StringBuilder buffer;
    private String separator = "";

    public SourceGroup(String separator) {
        children = new LinkedHashMap<String, PageSource>();
        buffer = new StringBuilder();
        this.separator = separator;
    }

    @Override
    public void pushSource(PageSource source) {
        // Keys are hash codes, so pushing an object again keeps its position, and sources with
        // equal hash codes replace each other.
        children.put(Integer.toString(source.hashCode()), source);
        PageSourceCollection.getInstance().scheduleRefresh();
    }

    @Override
    public void popSource(PageSource source) {
        children.remove(Integer.toString(source.hashCode()));
        PageSourceCollection.getInstance().scheduleRefresh();
    }

    @Override
    public String encodeSource() {
        buffer.delete(0, buffer.length());

        Iterator it = children.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            PageSource item = (PageSource) pairs.getValue();
            // The separator also comes before the first child: separator "/" with children "a" and
            // "b" gives "/a/b".
            buffer.append(separator);
            buffer.append(item.encodeSource());
        }
        return buffer.toString();
    }

}
