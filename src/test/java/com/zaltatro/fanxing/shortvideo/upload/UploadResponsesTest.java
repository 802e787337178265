package com.zaltatro.fanxing.shortvideo.upload;

import static org.junit.Assert.assertEquals;

import com.zaltatro.dormemex.util.JsonUtil;

import org.junit.Test;

/**
 * The upload server's answers as UploadTask reads them: the multipart init gives the upload id
 * and the x-bss names, a part and an image give their x-bss data and errors keep their code.
 */
public class UploadResponsesTest {

    @Test
    public void answersAreReadWithTheirXbssFields() {
        InitUploadResponse init = JsonUtil.parse("{\"status\":1,\"error_code\":0,\"data\":{\"upload_id\":\"u1\","
                + "\"external_host\":\"up.example\",\"x-bss-bucket\":\"b\",\"x-bss-filename\":\"v.mp4\",\"x-bss-hash\":\"h\"}}",
                InitUploadResponse.class);
        assertEquals(0, init.getError_code());
        assertEquals("u1", init.getData().getUpload_id());
        assertEquals("up.example", init.getData().getExternal_host());
        assertEquals("b", init.getData().getXbssbucket());
        assertEquals("v.mp4", init.getData().getXbssfilename());
        assertEquals("h", init.getData().getXbsshash());

        UploadResponse part = JsonUtil.parse("{\"status\":1,\"error_code\":0,\"data\":{\"partnumber\":3,\"Etag\":\"e3\"}}",
                UploadResponse.class);
        assertEquals(3, part.getData().getPartnumber());
        assertEquals("e3", part.getData().getEtag());

        ImgUploadResponse image = JsonUtil.parse("{\"status\":0,\"error_code\":20001,\"data\":{\"x-bss-filename\":\"c.jpg\"}}",
                ImgUploadResponse.class);
        assertEquals(0, image.getStatus());
        assertEquals(20001, image.getError_code());
        assertEquals("c.jpg", image.getData().getXbssfilename());
    }
}
