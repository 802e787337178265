/*
 * Collects key/value pairs in insertion order and encodes them as key=value joined by '&', the
 * format EasytraceSender splits apart. String values have separator characters replaced by spaces,
 * numeric values are added as they are, and keys are never altered.
 */
package com.zaltatro.fanxing.core.analytics;

import java.util.ArrayList;
import java.util.List;

public class KeyValueLine {
    public static class KeyValueEntry {
        private String key;
        private String value;

        public KeyValueEntry(String k, String v) {
            this.key = k;
            this.value = v;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

    }

    private List<KeyValueEntry> entries = null;

    public KeyValueLine() {
        entries = new ArrayList<>();
    }

    public void addString(String key, String value) {
        // A null value adds nothing, so the key is absent from the encoded line.
        if (value != null) {
            entries.add(new KeyValueEntry(key, escapeValue(value)));
        }
    }

    public void addString(String key, int value) {
        addString(key, String.valueOf(value));
    }

    public void addInt(String key, int value) {
        entries.add(new KeyValueEntry(key, String.valueOf(value)));
    }

    public void addLong(String key, long value) {
        entries.add(new KeyValueEntry(key, String.valueOf(value)));
    }

    public String encode() {
        if (entries != null && entries.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (KeyValueEntry keyValue : entries) {
                sb.append(keyValue.getKey()).append("=").append(keyValue.getValue())
                        .append("&");
            }
            // Removes the trailing '&': entries (a,1),(b,x) build "a=1&b=x&" and end as "a=1&b=x".
            sb = sb.deleteCharAt(sb.length() - 1);

            return sb.toString();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return encode();
    }

    /**
     * Replaces '=', '&', CR and LF with spaces, so "x=y&z" becomes "x y z" and a value cannot
     * split a pair, a record or a line.
     */
    private String escapeValue(String value) {
        return value.replace('=', ' ').replace('&', ' ').replace('\r', ' ')
                .replace('\n', ' ');
    }

    public boolean isEmpty() {
        return entries == null || entries.size() == 0;
    }
}
