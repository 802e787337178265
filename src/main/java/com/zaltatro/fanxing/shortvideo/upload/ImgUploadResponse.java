package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 图片上传的返回，status 为 1 表示成功，data 里的 x-bss-filename 是上传后的文件名
 */
public class ImgUploadResponse implements Initable {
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
