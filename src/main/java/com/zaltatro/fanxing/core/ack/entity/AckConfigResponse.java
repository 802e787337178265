package com.zaltatro.fanxing.core.ack.entity;

import org.json.JSONObject;

/**
 * The ack server's answer: {"code":1,"isp":2,"area":11,"data":{"service":[...],"host":[...]}}.
 * code 1 is a success; serviceData and hostData are the two arrays as JSON text.
 */
public class AckConfigResponse {
    public int code;
    public int isp;
    public int area;
    public String serviceData;
    public String hostData;

    /**
     * Null when the text is not such an answer.
     */
    public static AckConfigResponse parse(String text) {
        try {
            JSONObject obj = new JSONObject(text);
            AckConfigResponse response = new AckConfigResponse();
            response.code = obj.optInt("code");
            response.isp = obj.optInt("isp");
            response.area = obj.optInt("area");
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                Object service = data.opt("service");
                Object host = data.opt("host");
                response.serviceData = service == null ? null : service.toString();
                response.hostData = host == null ? null : host.toString();
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
