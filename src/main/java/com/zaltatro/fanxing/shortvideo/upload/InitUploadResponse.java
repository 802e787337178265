/*
 * Holds the reply to starting a chunked upload: status, error code and a Content block. Content
 * extends the completed upload's content with an upload id and an external host, and every field
 * is reached through a plain getter or setter.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 分片上传初始化的返回。data 里的 x-bss-filename 不为空表示文件已存在（秒传），否则用
 * upload_id 和 external_host 上传分片
 */
public class InitUploadResponse implements Initable {
    /**
     * Both ints stay 0 when the reply leaves them out, so a missing status reads as 0.
     */
    private int status;
    private int error_code;
    /**
     * Null until set or parsed, so callers check it before reading the upload id or host.
     */
    private InitUploadResponse.Content data;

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

    public InitUploadResponse.Content getData() {
        return data;
    }

    public void setData(InitUploadResponse.Content data) {
        this.data = data;
    }

    /**
     * The x-bss fields are read as in the completed upload's data.
     */
    public static class Content extends UploadCompleteResponse.Content {
        private String upload_id;
        private String external_host;

        public String getUpload_id() {
            return upload_id;
        }

        public void setUpload_id(String upload_id) {
            this.upload_id = upload_id;
        }

        public String getExternal_host() {
            return external_host;
        }

        public void setExternal_host(String external_host) {
            this.external_host = external_host;
        }
    }
}
