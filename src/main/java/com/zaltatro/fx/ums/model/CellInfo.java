package com.zaltatro.fx.ums.model;

/**
 * The mobile cell the device is on: country and network codes (mcc, mnc, and both as one
 * number), area code and cell id.
 */
public class CellInfo {

    public int mcc;
    public int mnc;
    public int mccMnc;
    public int lac;
    public int cid;
}
