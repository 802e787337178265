/*
 * Immutable key and value string pair passed to an APM call, as GiftManager does with "fxReqNo".
 */
package com.zaltatro.dormemex.apm;

public class DormeMexAPMParam {

    private String paramKey;
    private String paramValue;

    public DormeMexAPMParam(String paramsKey, String paramsValue) {
        this.paramKey = paramsKey;
        this.paramValue = paramsValue;
    }

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

}
