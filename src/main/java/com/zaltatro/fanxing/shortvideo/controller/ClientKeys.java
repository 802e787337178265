package com.zaltatro.fanxing.shortvideo.controller;

public class ClientKeys {

    private static String sdkKeyPrimary = "YOUR_PRIMARY_KEY";
    private static String sdkKeySecondary = "YOUR_SECONDARY_KEY";

    /**
     * Empty nested interface that declares no members.
     */
    public interface Placeholder {
    }
}
