package com.zaltatro.fanxing.core.apm;

/**
 * Entry point of the APM measurements, by their kind: data and load times run from start to end,
 * delay times from request start to request end, rates record one success or failure.
 */
public class ApmManager {
    private static final ApmManager INSTANCE = new ApmManager();

    private final IApmStatistics statistics;

    private ApmManager() {
        statistics = ApmStatisticsManager.getInstance();
    }

    public static ApmManager getInstance() {
        return INSTANCE;
    }

    public void startDataTime(ApmDataEnum type, long time) {
        statistics.start(type, time);
    }

    public void endDataTime(ApmDataEnum type, long time) {
        statistics.end(type, time);
    }

    public void endLoadTime(ApmDataEnum type, long time) {
        statistics.endLoadViews(type, time);
    }

    public void startDelayTime(ApmDataEnum type, long time) {
        statistics.startRequest(type, time);
    }

    public void endDelayTime(ApmDataEnum type, long time) {
        statistics.endRequest(type, time);
    }

    public void startRate(ApmDataEnum type, boolean result) {
        statistics.setSuccess(type, result);
    }

    public boolean isDataRunning(ApmDataEnum type) {
        return statistics.isStarted(type);
    }

    public boolean isDelayRunning(ApmDataEnum type) {
        return statistics.isRequestStarted(type);
    }

    public boolean isRateRunning(ApmDataEnum type) {
        return statistics.hasBean(type);
    }

    public void addParams(ApmDataEnum type, String key, String value) {
        statistics.addKeyValue(type, key, value);
    }

    public void sendStatic(ApmDataEnum type) {
        statistics.checkAndSendStatic(type);
    }

    public void remove(ApmDataEnum type) {
        statistics.remove(type);
    }

    /**
     * Records one success (true) or failure of a rate kind and sends it.
     */
    public void report(ApmDataEnum type, boolean result) {
        startRate(type, result);
        sendStatic(type);
    }

    public void report(NetQualityEntity entity) {
        if (entity != null) {
            statistics.reportNetQuality(entity);
        }
    }
}
