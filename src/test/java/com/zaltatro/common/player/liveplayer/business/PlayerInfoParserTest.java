/*
 * Feeds hand-built messages to PlayerInfoParser.parse, with the info type in arg1 and the raw
 * bytes in obj. Type 3 bytes come back as a string in the same message. Type 8 bytes are UTF-8
 * JSON followed by an eight-byte little-endian pts, and only JSON of type 6 that carries a data
 * object yields a message.
 */
package com.zaltatro.common.player.liveplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The live player's info messages: plain texts decoded, a stream message (JSON followed by
 * its pts) turned into its data with the times; other kinds dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerInfoParserTest {

    private static Message message(int infoType, byte[] payload) {
        Message message = Message.obtain();
        message.arg1 = infoType;
        message.obj = payload;
        return message;
    }

    private static byte[] stream(String json, long pts) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        // The buffer is the text length plus 8, so putLong fills exactly the tail. For example,
        // the 35-byte JSON below gives a 43-byte array whose last 8 bytes hold 258.
        return ByteBuffer.allocate(text.length + 8).order(ByteOrder.LITTLE_ENDIAN).put(text).putLong(pts).array();
    }

    @Test
    public void textInfoIsDecoded() {
        Message message = message(3, "缓冲".getBytes(StandardCharsets.UTF_8));
        assertSame(message, PlayerInfoParser.parse(message));
        assertEquals("缓冲", message.obj);
    }

    @Test
    public void streamMessageCarriesItsDataAndTimes() throws Exception {
        Message result = PlayerInfoParser.parse(message(8, stream("{\"type\":6,\"ts\":99,\"data\":{\"k\":\"v\"}}", 258L)));
        // The JSON type lands in arg2. obj becomes the data object, with the top-level ts and the
        // trailing pts added to it.
        assertEquals(6, result.arg2);
        JSONObject data = (JSONObject) result.obj;
        assertEquals("v", data.getString("k"));
        assertEquals(99L, data.getLong("ts"));
        assertEquals(258L, data.getLong("pts"));
    }

    @Test
    public void otherStreamMessagesAreDropped() {
        assertNull(PlayerInfoParser.parse(message(8, stream("{\"type\":5,\"data\":{}}", 1L))));
        assertNull(PlayerInfoParser.parse(message(8, stream("{\"type\":6}", 1L))));
        // Two bytes are shorter than the eight-byte pts tail, so there is no JSON to read.
        assertNull(PlayerInfoParser.parse(message(8, new byte[]{1, 2})));
        assertNull(PlayerInfoParser.parse(message(8, stream("not json", 1L))));
        // Info type 9 is neither text nor stream, so it is dropped even though its bytes are JSON.
        assertNull(PlayerInfoParser.parse(message(9, "{\"type\":1}".getBytes(StandardCharsets.UTF_8))));
    }
}
