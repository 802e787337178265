package com.zaltatro.fanxing.core.ack.report;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.ack.AckHostManager;
import com.zaltatro.fanxing.core.ack.entity.RetryParam;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works out the retry chain of a request: one mode for each host that serves the URL's domain
 * (AckHostManager), in order, each with the URL's host replaced. A URL whose domain has no hosts
 * gets no modes and is sent as it is.
 */
public class AckRetryManager {
    private static final AckRetryManager INSTANCE = new AckRetryManager();

    private final Map<String, Long> lastRequestTimes = new HashMap<String, Long>();

    public static AckRetryManager getInstance() {
        return INSTANCE;
    }

    /**
     * Notes that a request to url's domain is being sent now.
     */
    public void record(String url) {
        String host = getHost(url);
        if (host != null) {
            synchronized (lastRequestTimes) {
                lastRequestTimes.put(host, SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last request to host, 0 if none.
     */
    public long getLastRequestTime(String host) {
        synchronized (lastRequestTimes) {
            Long time = lastRequestTimes.get(host);
            return time == null ? 0 : time;
        }
    }

    public List<AckRetryMode> getRetryModes(String url) {
        String domain = getHost(url);
        if (domain == null) {
            return null;
        }
        List<String> hosts = AckHostManager.getInstance().getHosts(domain);
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }
        List<AckRetryMode> modes = new ArrayList<AckRetryMode>(hosts.size());
        AckRetryMode previous = null;
        for (int i = 0; i < hosts.size(); i++) {
            String retryUrl = replaceHost(url, domain, hosts.get(i));
            HostRetryMode mode = new HostRetryMode(new RetryParam(retryUrl, i), previous);
            mode.setHostKey(domain);
            modes.add(mode);
            previous = mode;
        }
        return modes;
    }

    private static String getHost(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "http://a.example/x" with host "b:8080" gives "http://b:8080/x".
     */
    static String replaceHost(String url, String domain, String host) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int at = url.indexOf(domain, start);
        if (at < 0) {
            return url;
        }
        int end = at + domain.length();
        // An explicit port of the original goes when the new host brings its own.
        if (host.contains(":") && end < url.length() && url.charAt(end) == ':') {
            int p = end + 1;
            while (p < url.length() && Character.isDigit(url.charAt(p))) {
                p++;
            }
            end = p;
        }
        return url.substring(0, at) + host + url.substring(end);
    }

    private static class HostRetryMode extends HostAttrRetryMode {
        HostRetryMode(RetryParam param, AckRetryMode lastMode) {
            super(param, lastMode);
        }
    }
}
