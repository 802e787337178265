package com.zaltatro.fanxing.core.ack.entity;

import android.util.SparseIntArray;

import com.zaltatro.fanxing.core.ack.store.AckIspConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app asks the ack server for on one network: the services it uses and the hosts it
 * knows, each with the version it holds, and the network's ISP and area as the server last said.
 */
public class AckRequestConfig {
    /**
     * The ack servers' own addresses.
     */
    public static final int SERVICE_ACK = 10000;

    private String networkName;
    private int isp;
    private int area;
    private final SparseIntArray serviceVersions = new SparseIntArray();
    private final Map<String, Integer> hostVersions = new HashMap<String, Integer>();

    public AckRequestConfig(String networkName) {
        this.networkName = networkName;
        this.isp = AckIspConfigStore.getIsp(networkName);
        this.area = AckIspConfigStore.getArea(networkName);
        serviceVersions.put(SERVICE_ACK, 0);
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * Switches to another network, taking that network's ISP and area.
     */
    public void setNetworkName(String networkName) {
        this.networkName = networkName;
        this.isp = AckIspConfigStore.getIsp(networkName);
        this.area = AckIspConfigStore.getArea(networkName);
    }

    public int getIsp() {
        return isp;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    /**
     * The services asked for (keys) with the versions held (values).
     */
    public SparseIntArray getServiceIds() {
        return serviceVersions;
    }

    public void setServiceVersion(int serviceId, int version) {
        serviceVersions.put(serviceId, version);
    }

    public synchronized void setHostVersion(String host, int version) {
        hostVersions.put(host, version);
    }

    public void updateVersion(int serviceId, int version) {
        setServiceVersion(serviceId, version);
    }

    public void updateVersion(String host, int version) {
        if (host != null) {
            setHostVersion(host, version);
        }
    }

    /**
     * {"network":..,"isp":..,"area":..,"services":{"10000":2},"hosts":{"a.example":3}}
     */
    public synchronized String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("network", networkName);
            obj.put("isp", isp);
            obj.put("area", area);
            JSONObject services = new JSONObject();
            for (int i = 0; i < serviceVersions.size(); i++) {
                services.put(String.valueOf(serviceVersions.keyAt(i)), serviceVersions.valueAt(i));
            }
            obj.put("services", services);
            obj.put("hosts", new JSONObject(hostVersions));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
