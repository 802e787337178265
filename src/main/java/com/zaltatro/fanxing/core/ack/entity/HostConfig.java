/*
 * Holds the addresses of one domain, read either from the server's JSON or built directly. toJson
 * writes back only the version and addresses, without the key.
 */
package com.zaltatro.fanxing.core.ack.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses that serve one domain, as the ack server hands them out:
 * {"key":"a.example","version":3,"url_hosts":["a1.example","203.0.113.7"]}. id is the domain.
 */
public class HostConfig {
    public String key;
    /**
     * Always set equal to key by both constructors.
     */
    public String id;
    public int version;
    public List<String> ipList = new ArrayList<String>();

    /**
     * The list passed in is kept itself, not copied. A null list leaves the field's own empty
     * list.
     */
    public HostConfig(String key, int version, List<String> ipList) {
        this.key = key;
        this.id = key;
        this.version = version;
        if (ipList != null) {
            this.ipList = ipList;
        }
    }

    /**
     * Reads the server's JSON; fields that are missing stay empty (version -1).
     */
    public HostConfig(String json) {
        // Set before parsing so that text which is not JSON leaves version at -1, key null and
        // ipList empty.
        version = -1;
        try {
            JSONObject obj = new JSONObject(json);
            key = obj.optString("key", null);
            id = key;
            version = obj.optInt("version", -1);
            JSONArray hosts = obj.optJSONArray("url_hosts");
            if (hosts != null) {
                for (int i = 0; i < hosts.length(); i++) {
                    String host = hosts.optString(i);
                    // Empty entries are skipped, so ["a.example",""] yields just a.example.
                    if (host != null && host.length() > 0) {
                        ipList.add(host);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cached form: {"version":3,"url_hosts":[...]}.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", version);
            obj.put("url_hosts", new JSONArray(ipList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        return key + "(" + version + ")" + ipList;
    }
}
