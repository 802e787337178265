package com.zaltatro.shortvideoapp.module.flexowebview.web;

/**
 * The web screen behind a KugouBaseWebCallback: the sensors and the web view it answers from.
 */
public interface IKugouBaseWebCallbackListener {

    String getGyroscopInfo();

    String getAccelerometerInfo();

    void reFresh();

    boolean webViewGoback();

    String getCurrentUrl();

    void loadUrl(String url);
}
