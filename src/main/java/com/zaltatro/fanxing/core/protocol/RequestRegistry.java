/*
 * Keeps one shared map from page tag to the protocols started for that tag. register and
 * unregister keep the map current, and cancelAll removes a tag's whole list and cancels each
 * entry. A null protocol or tag is ignored.
 */
package com.zaltatro.fanxing.core.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The protocols in flight, by the tag of the page that started them. cancelAll(tag) cancels those
 * of a page that is closing.
 */
public class RequestRegistry {
    private static final RequestRegistry INSTANCE = new RequestRegistry();

    private final Map<String, List<HttpProtocol>> requests = new HashMap<String, List<HttpProtocol>>();

    public static RequestRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(HttpProtocol protocol, String tag) {
        if (protocol == null || tag == null) {
            return;
        }
        List<HttpProtocol> list = requests.get(tag);
        if (list == null) {
            list = new ArrayList<HttpProtocol>();
            requests.put(tag, list);
        }
        // contains uses equals, so a protocol is listed once per tag, though it may appear under
        // several tags.
        if (!list.contains(protocol)) {
            list.add(protocol);
        }
    }

    public synchronized void unregister(HttpProtocol protocol, String tag) {
        if (protocol == null || tag == null) {
            return;
        }
        List<HttpProtocol> list = requests.get(tag);
        if (list != null) {
            list.remove(protocol);
            // Empty lists are dropped, so the map holds only tags that still have protocols in
            // flight.
            if (list.isEmpty()) {
                requests.remove(tag);
            }
        }
    }

    public void cancelAll(String tag) {
        List<HttpProtocol> list;
        synchronized (this) {
            // The list is taken out under the lock and cancelled outside it; later register calls
            // for the tag start a fresh list and do not touch the one being iterated.
            list = requests.remove(tag);
        }
        if (list != null) {
            for (HttpProtocol protocol : list) {
                protocol.cancel();
            }
        }
    }
}
