package com.zaltatro.fanxing.common.refresh;

/**
 * Asks for the next page once the list has been scrolled past two thirds of its items, so the
 * page arrives before the user reaches the end.
 */
public final class TwoThirdsRefreshStrategy {

    public static final TwoThirdsRefreshStrategy INSTANCE = new TwoThirdsRefreshStrategy();

    private TwoThirdsRefreshStrategy() {
    }

    /**
     * True when there is a next page and the last visible position has reached two thirds of the
     * item count (for 30 items: position 20 or later). An empty list never asks.
     */
    public boolean canRefreshToNextPage(int lastVisiblePosition, int itemCount, boolean hasNextPage) {
        if (!hasNextPage || itemCount <= 0 || lastVisiblePosition < 0) {
            return false;
        }
        return lastVisiblePosition >= itemCount * 2 / 3;
    }
}
