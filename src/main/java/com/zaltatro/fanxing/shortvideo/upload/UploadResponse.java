package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 分片上传的返回，data 里是本分片的序号
 */
public class UploadResponse implements Initable {
    private int status;
    private int error_code;
    private UploadCompleteResponse.Content data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public UploadCompleteResponse.Content getData() {
        return data;
    }

    public void setData(UploadCompleteResponse.Content data) {
        this.data = data;
    }
}
