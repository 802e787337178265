package com.zaltatro.fanxing.shortvideo.controller;

public class ClientKeys {

    private static String sdkKeyPrimary = "YOUR_PRIMARY_KEY";
    private static String sdkKeySecondary = "YOUR_SECONDARY_KEY";

    /**
     * Told how loading the recording resources goes; every callback may be left out.
     */
    public interface Placeholder {
        default void onLoading(int progress, String message) {
        }

        default void loadSucceed() {
        }

        default void loadFailed() {
        }
    }
}
