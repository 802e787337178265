package com.zaltatro.fanxing.core.protocol;

/**
 * Default server addresses, used when the remote config gives none.
 */
public class ServerUrls {
    private static final String MO_HOST = "https://mo.fanxing.example";
    private static final String SERVICE_HOST = "https://service.fanxing.example";
    private static final String UPLOAD_URL = "https://upload.fanxing.example/upload";
    private static final String MAS_HOST = "https://mas.fanxing.example";
    private static final String KLV_LOG_URL = "https://log.fanxing.example/klv";

    /**
     * Host of the app's own API (the "mfx" paths).
     */
    public static String getMoHost() {
        return MO_HOST;
    }

    /**
     * Host of the live-service API.
     */
    public static String getServiceHost() {
        return SERVICE_HOST;
    }

    public static String getUploadUrl() {
        return UPLOAD_URL;
    }

    public static String getMasHost() {
        return MAS_HOST;
    }

    public static String getKlvLogUrl() {
        return KLV_LOG_URL;
    }
}
