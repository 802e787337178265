/*
 * Holds a JSONObject as given and prints it as Ext{json=...}, with no parsing or checks.
 */
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import org.json.JSONObject;

public class ExtData {
    JSONObject json;

    public ExtData(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "Ext{" +
                "json=" + json +
                "}";
    }
}
