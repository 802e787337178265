package com.zaltatro.dormemex.apm;

/**
 * A measured step of the gift animations (resource list, download and unzip, loading, playing):
 * started, then ended with success or with a failure (error type, error code, status code), each
 * with optional parameters.
 */
public interface IDormeMexAPM {

    void start();

    void success(DormeMexAPMParam... params);

    void fail(String errorType, String errorCode, int status, DormeMexAPMParam... params);
}
