/*
 * Wraps a list of accompaniment entries together with an integer status and error code, all
 * exposed through plain getters and setters.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class AccompanyInfoListEntity implements Initable {

    private int status;
    private int error_code;

    /**
     * Stays null until setData is called, and getData hands back this same list reference.
     */
    private List<AccompanyInfoEntity> data;

    public void setData(List<AccompanyInfoEntity> data) {
        this.data = data;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AccompanyInfoEntity> getData() {
        return data;
    }

    public int getError_code() {
        return error_code;
    }

    public int getStatus() {
        return status;
    }
}
