/*
 * Gson-mapped reply of an upload completion call: a status, an error code and a content block. The
 * content block's SerializedName annotations map hyphenated and capitalised JSON keys, such as
 * x-bss-bucket and Etag, onto Java fields.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 上传完成
 *
 */
public class UploadCompleteResponse implements Initable {
    /**
     * Numeric fields stay 0 when the JSON omits them, since Gson leaves unset primitives at their
     * defaults.
     */
    private int status;
    private int error_code;
    /**
     * Null when the reply has no data object.
     */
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


    /**
     * Per-part result details as returned by the server.
     */
    public static class Content implements Initable {

        private int partnumber;
        /**
         * Bound to the JSON key x-bss-bucket, which is not a legal Java name.
         */
        @SerializedName("x-bss-bucket")
        private String xbssbucket;
        @SerializedName("x-bss-filename")
        private String xbssfilename;
        @SerializedName("Etag")
        private String etag;
        @SerializedName("x-bss-hash")
        private String xbsshash;


        public int getPartnumber() {
            return partnumber;
        }

        public void setPartnumber(int partnumber) {
            this.partnumber = partnumber;
        }

        public String getXbssbucket() {
            return xbssbucket;
        }

        public void setXbssbucket(String xbssbucket) {
            this.xbssbucket = xbssbucket;
        }

        public String getXbssfilename() {
            return xbssfilename;
        }

        public void setXbssfilename(String xbssfilename) {
            this.xbssfilename = xbssfilename;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        public String getXbsshash() {
            return xbsshash;
        }

        public void setXbsshash(String xbsshash) {
            this.xbsshash = xbsshash;
        }
    }
}
