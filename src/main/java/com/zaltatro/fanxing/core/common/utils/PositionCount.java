package com.zaltatro.fanxing.core.common.utils;

/**
 * Two values kept together, e.g. a photo's index and the count of photos, or a check's result and
 * the text to show.
 */
public class PositionCount<F, S> {
    public final F first;
    public final S second;

    public PositionCount(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PositionCount)) {
            return false;
        }
        PositionCount<?, ?> p = (PositionCount<?, ?>) o;
        return (first == null ? p.first == null : first.equals(p.first))
                && (second == null ? p.second == null : second.equals(p.second));
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "PositionCount{" + first + " " + second + "}";
    }
}
