package com.zaltatro.fanxing.core.ack;

import com.zaltatro.fanxing.core.ack.entity.HostConfig;
import com.zaltatro.fanxing.core.ack.report.AckReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backup hosts of each service host, as the ack config gives them (hostKey: the domain; its
 * list: the domain itself and the addresses that serve it). A host whose last request failed moves
 * behind the ones that answered.
 */
public class AckHostManager implements AckManager.HostCallback {
    private static final AckHostManager INSTANCE = new AckHostManager();

    private final Map<String, List<String>> hosts = new HashMap<String, List<String>>();
    private final Map<String, Boolean> available = new HashMap<String, Boolean>();

    public static AckHostManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setHosts(String hostKey, List<String> hostList) {
        if (hostKey == null) {
            return;
        }
        if (hostList == null || hostList.isEmpty()) {
            hosts.remove(hostKey);
        } else {
            hosts.put(hostKey, new ArrayList<String>(hostList));
        }
    }

    /**
     * The hosts to try for hostKey, those not known to fail first; null when there are none.
     */
    public synchronized List<String> getHosts(String hostKey) {
        List<String> list = hostKey == null ? null : hosts.get(hostKey);
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<String> good = new ArrayList<String>();
        List<String> bad = new ArrayList<String>();
        for (String host : list) {
            if (Boolean.FALSE.equals(available.get(hostKey + "|" + host))) {
                bad.add(host);
            } else {
                good.add(host);
            }
        }
        good.addAll(bad);
        return good;
    }

    /**
     * Records the outcome of a request to host; true when host is one of hostKey's hosts.
     */
    public synchronized boolean setAckHostAvailable(String hostKey, String host, boolean isSuccess) {
        if (hostKey == null || host == null) {
            return false;
        }
        List<String> list = hosts.get(hostKey);
        if (list == null || !list.contains(host)) {
            return false;
        }
        available.put(hostKey + "|" + host, isSuccess);
        AckReporter.getInstance().record(host, isSuccess);
        return true;
    }

    /**
     * New host lists from the ack config: each domain is tried first, then its addresses.
     */
    @Override
    public void onHostData(List<HostConfig> entities) {
        if (entities == null) {
            return;
        }
        for (HostConfig config : entities) {
            if (config == null || config.key == null) {
                continue;
            }
            List<String> list = new ArrayList<String>();
            list.add(config.key);
            for (String ip : config.ipList) {
                if (!list.contains(ip)) {
                    list.add(ip);
                }
            }
            setHosts(config.key, list);
        }
    }
}
