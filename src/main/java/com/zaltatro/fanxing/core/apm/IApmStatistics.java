package com.zaltatro.fanxing.core.apm;

/**
 * The APM collector: timings, success rates and extra values of the measured kinds, and network
 * quality samples.
 */
public interface IApmStatistics {

    void start(ApmDataEnum type, long currentTime);

    void end(ApmDataEnum type, long currentTime);

    void startRequest(ApmDataEnum type, long currentTime);

    void endRequest(ApmDataEnum type, long currentTime);

    void endLoadViews(ApmDataEnum type, long currentTime);

    boolean hasBean(ApmDataEnum type);

    boolean isStarted(ApmDataEnum type);

    boolean isRequestStarted(ApmDataEnum type);

    void setSuccess(ApmDataEnum type, boolean successed);

    void addKeyValue(ApmDataEnum type, String key, String value);

    void checkAndSendStatic(ApmDataEnum type);

    void remove(ApmDataEnum type);

    void reportNetQuality(NetQualityEntity entity);
}
