/*
 * Holds a lock object and a map from string keys to integer values.
 */
package com.zaltatro.fanxing.core.glgift.util;

import java.util.HashMap;
import java.util.Map;

public class LocationCache {
    private final Object lock = new Object();
    private Map<String, Integer> cache = new HashMap<String, Integer>();
}
