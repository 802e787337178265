/*
 * Round-trip tests of chat message contents: the text, image and video contents are written to
 * JSON under fixed keys, and a wish card is read from JSON text, falling back to the raw text.
 */
package com.zaltatro.college.kugouim.entities;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chat message bodies as they go out (JSON) and come in (a wish card).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImMessageContentTest {

    @Test
    public void textMessageGoesOutAndComesBack() throws Exception {
        TextMessageContent text = new TextMessageContent();
        text.setText("你好");
        // The test expects the empty text not to replace the earlier one, since the JSON below
        // still carries the first text under message.
        text.setText("");
        JSONObject json = text.toJson();
        assertEquals("{\"message\":\"你好\"}", json.toString());
        // parseMessage takes the content type and the JSON, and gives back the text for a text
        // message.
        assertEquals("你好", MessageContent.parseMessage(text.type, new JSONObject(json.toString())));
        assertEquals(7, new BigExpressionContent().type);
    }

    @Test
    public void imageAndVideoCardsWriteEveryKey() throws Exception {
        ImageMessageContent image = new ImageMessageContent();
        image.url = "http://i/1.jpg";
        JSONObject imageJson = image.toJson();
        assertEquals("http://i/1.jpg", imageJson.getString("url"));
        // local_img is written as an empty string although it was never set.
        assertEquals("", imageJson.getString("local_img"));

        VideoIntroContent video = new VideoIntroContent();
        video.videoHash = "h";
        video.thumb = "th";
        video.title = "ti";
        video.time = 15L;
        JSONObject videoJson = video.toJson();
        assertEquals("h", videoJson.getString("videoHash"));
        // The keys differ from the field names: thumb goes out as videothumb and title as
        // videotitle.
        assertEquals("th", videoJson.getString("videothumb"));
        assertEquals("ti", videoJson.getString("videotitle"));
        assertEquals(15L, videoJson.getLong("time"));
    }

    @Test
    public void wishCardIsReadAndBadJsonKeepsTheRawText() {
        WishMessageContent wish = new WishMessageContent();
        String raw = "{\"wish_title\":\"w\",\"label_name\":\"l\",\"label_color\":\"#fff\"}";
        wish.parse(raw);
        assertEquals("w", wish.getWishTitle());
        assertEquals("l", wish.getLabelName());
        assertEquals("#fff", wish.getLabelColor());
        assertEquals(raw, wish.getText());

        WishMessageContent broken = new WishMessageContent();
        // Text that is not JSON is kept as the raw text, and the title then reads as empty rather
        // than null.
        broken.parse("not json");
        assertEquals("not json", broken.getText());
        assertEquals("", broken.getWishTitle());
    }
}
