/*
 * Parses one service's entry from the ack answer into groups of host/port addresses, keeping the
 * raw text so toJson returns exactly what was parsed. Fields missing from the JSON fall back to 0.
 */
package com.zaltatro.fanxing.core.ack.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers of one service, as the ack server hands them out:
 * {"serviceid":10000,"version":2,"retry":600,"groups":[{"addrs":[{"host":"a.example","port":80}]}]}.
 * A text that cannot be read gives a config with no groups.
 */
public class ServiceConfig {
    public int serviceId;
    public int version;
    /**
     * How long (seconds) to wait before asking the ack server again.
     */
    public long retrySeconds;
    public List<ServiceGroup> groups;
    /**
     * Never null, so toJson never returns null.
     */
    private final String json;

    public ServiceConfig(String json) {
        this.json = json == null ? "" : json;
        try {
            JSONObject obj = new JSONObject(this.json);
            serviceId = obj.optInt("serviceid");
            version = obj.optInt("version");
            retrySeconds = obj.optLong("retry");
            // With no "groups" array, groups stays null rather than empty. Callers see null both
            // for a missing array and for unreadable text.
            JSONArray groupArray = obj.optJSONArray("groups");
            if (groupArray != null) {
                groups = new ArrayList<ServiceGroup>();
                for (int i = 0; i < groupArray.length(); i++) {
                    // Array entries that are not objects are dropped, so [{"addrs":[]},5] gives
                    // one group.
                    JSONObject g = groupArray.optJSONObject(i);
                    if (g != null) {
                        groups.add(new ServiceGroup(g));
                    }
                }
            }
        } catch (Exception e) {
            // If the text is not a JSON object the constructor fails first, so serviceId, version
            // and retrySeconds all stay 0.
            groups = null;
        }
    }

    public String toJson() {
        return json;
    }

    public static class ServiceGroup {
        public List<ServiceAddress> addresses = new ArrayList<ServiceAddress>();

        ServiceGroup(JSONObject obj) {
            JSONArray addrs = obj.optJSONArray("addrs");
            if (addrs != null) {
                for (int i = 0; i < addrs.length(); i++) {
                    JSONObject a = addrs.optJSONObject(i);
                    if (a != null) {
                        // A missing host becomes "" (optString's default) and a missing port 0.
                        // These addresses are still added.
                        addresses.add(new ServiceAddress(a.optString("host"), a.optInt("port")));
                    }
                }
            }
        }
    }

    public static class ServiceAddress {
        public String host;
        public int port;

        public ServiceAddress(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }
}
