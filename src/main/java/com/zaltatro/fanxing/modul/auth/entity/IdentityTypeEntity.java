package com.zaltatro.fanxing.modul.auth.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * One kind of identity document the real-name check accepts (ID card, passport, ...), as the
 * identity type list sends it: its code and its display name.
 */
public class IdentityTypeEntity implements Initable {

    private int typeCode;
    private String typeName = "";

    public int getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }
}
