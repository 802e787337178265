/*
 * Holds a configuration string split on "|" into segments and exposes the segment at index as the
 * value. index is 0 for non-empty input and nothing here moves it, so getValue returns the first
 * segment. Equality, hashing and toString all use every segment joined without the separator, so
 * "a|b" and "ab" compare equal.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;

public class ConfigValue {
    private static class ConfigSegment {
        public final String value;
        public final int retryCount;
        public int hits;

        public ConfigSegment(String value, int count) {
            this.value = value;
            this.hits = 0;
            this.retryCount = count;
        }
    }

    private final ConfigSegment[] segments;
    private Object lock = new Object();
    private int index = -1;

    public ConfigValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // split takes a regex, hence the escaped pipe; "a||b" gives three segments with an
            // empty middle one, while trailing empties are dropped, so "a|b|" gives two.
            String[] values = value.split("\\|");
            int count = values.length;
            segments = new ConfigSegment[count];
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    segments[i] = new ConfigSegment(values[i], 0);
                } else {
                    segments[i] = new ConfigSegment(values[i], 0);
                }
            }
            index = 0;
        } else {
            // Null or empty input leaves no segments, so getValue and joinSegments return "".
            segments = null;
        }
    }
    
    private boolean hasSegments(){
        return ((segments != null) && (segments.length > 0));
    }

    public String getValue() {
        String value = "";
        if (hasSegments()) {
                synchronized (lock) {
                    value = segments[index].value;
                }
        }
        return value;
    }

    String joinSegments() {
        String value = "";
        if (hasSegments()) {
            StringBuffer sb = new StringBuffer();
            for (ConfigSegment segment : segments) {
                sb.append(segment.value);
            }
            value = sb.toString();
        }
        return value;
    }

    @Override
    public String toString() {
        return joinSegments().toString();
    }

    @Override
    public int hashCode() {
        return joinSegments().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if ((o != null) && (o instanceof ConfigValue)) {
            ConfigValue other = (ConfigValue)o;
            isEqual = joinSegments().equals(other.joinSegments());
        }else{
            // For null or a non-ConfigValue argument it falls back to identity equality, which is
            // false in both cases.
            isEqual = super.equals(o);
        }
        return isEqual;
    }
}
