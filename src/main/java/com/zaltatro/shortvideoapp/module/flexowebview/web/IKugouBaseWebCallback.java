package com.zaltatro.shortvideoapp.module.flexowebview.web;

/**
 * What a web page can ask of the app through the JS bridge: network and device state, opening
 * pages (in a tab, inside the app, in the browser), sensors, and the web view itself (refresh, go
 * back, current URL, load a URL). Results go back to the page as JSON text.
 */
public interface IKugouBaseWebCallback {

    String getNetStatusByWeb();

    String getSystemInfo();

    void openInnerTab(String json);

    void openUrlByOuter(String json);

    void openUrlByInner(String json);

    void openUrlByOuterFramework(String json);

    String getGyroscopInfo();

    String getAccelerometerInfo();

    String inOrQuitTheWebView(int status);

    void reFresh();

    boolean webViewGoback();

    String getPageStatus(int status);

    String getCurrentUrl();

    void loadUrl(String url);
}
