package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.socket.ImSocketClient;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import server.StandIn;

/**
 * IM chat, signed in as 1001: the chat that 1002's page opens sends a text with an expression
 * through the IM stand-in to 1002's socket (an empty one is not sent), 1002's reply comes back over
 * the app's socket and shows, a picture that + → 拍照's camera hands back (and one that 相册 hands back)
 * reaches 1002 by its address on the picture cloud and shows as that picture in the chat with no
 * spinner left beside it, and the 消息 tab lists the conversation, which reads in view as drawn and
 * opens again from the app's IM store (the album's picture so too), where a picture from 1002 shows
 * as that picture and the texts as texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @After
    public void signOut() {
        IMManager.getInstance().detach();
        UserSession.clear();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messagesGoBothWaysThroughTheImServer() throws Exception {
        String token = StandIn.get().store().signIn(1001);
        UserSession.login(1001, token);
        UserSession.setUserId(1001);
        MainFrameActivity main = Screens.openMainFrame();
        for (int i = 0; i < 200 && !ImSocketClient.getInstance().isConnected(); i++) {
            Thread.sleep(20);
        }
        assertTrue(ImSocketClient.getInstance().isConnected());
        final List<String> received = new CopyOnWriteArrayList<String>();
        String otherToken = StandIn.get().store().signIn(1002);
        WebSocketClient otherPhone = new WebSocketClient(new URI("ws://online.chat-service.example/mobile?uid=1002&token=" + otherToken), new Draft_17()) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                received.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        assertTrue(otherPhone.connectBlocking());

        // 私信 on 1002's page
        AppNavigator.openMineHome(main, 1002L, "");
        SVFragContainerActivity page = openChat(shadowOf(main).getNextStartedActivity());
        ScreenText.waitFor(page.getWindow().getDecorView(), "阿杰同学");
        TextView chatButton = Screens.find(page.getWindow().getDecorView(), TextView.class, "私信");
        assertEquals(R.id.ayy, chatButton.getId());
        chatButton.performClick();
        SVFragContainerActivity chat = openChat(shadowOf(page).getNextStartedActivity());
        EditText box = Screens.find(chat.findViewById(R.id.asa), EditText.class, null);
        box.setText("   ");
        Screens.find(chat.findViewById(R.id.asa), Button.class, "发送").performClick();
        box.setText("你好");
        box.setSelection(2);
        Screens.find(chat.findViewById(R.id.asa), Button.class, "表情").performClick();
        GridView expressions = Screens.find(chat.findViewById(R.id.asa), GridView.class, null);
        expressions.performItemClick(expressions.getChildAt(0), 0, 0);
        Screens.find(chat.findViewById(R.id.asa), Button.class, "发送").performClick();
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        List<JsonObject> sent = StandIn.get().store().where("im_messages", "uid", 1001);
        assertEquals(1, sent.size());
        assertEquals("你好😀", sent.get(0).get("message").getAsString());
        assertTrue(received.get(0), received.get(0).contains("\"alert\":\"你好😀\""));
        ScreenText.waitFor(chat.getWindow().getDecorView(), "你好😀");

        reply(otherToken, 0, "在的，晚上打球吗");
        ScreenText.waitFor(chat.getWindow().getDecorView(), "在的，晚上打球吗");
        // the title's action says what it does: 刷新 reads the conversation again from the app's IM store
        TextView action = chat.findViewById(R.id.as8);
        assertTrue(Screens.inView(action));
        assertEquals("刷新", action.getText().toString());
        ScreenText.tap(action);
        ScreenText.waitFor(chat.getWindow().getDecorView(), "你好😀");
        ScreenText.waitFor(chat.getWindow().getDecorView(), "在的，晚上打球吗");

        // + → 拍照: the camera writes its picture where the request says; the chat sends it to 1002
        Screens.find(chat.findViewById(R.id.asa), Button.class, "+").performClick();
        Screens.find(chat.findViewById(R.id.asa), TextView.class, "拍照").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] picture = jpeg(0xC82828);
        try (OutputStream out = chat.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        for (int i = 0; i < 1000 && received.size() < 2; i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        sent = StandIn.get().store().where("im_messages", "uid", 1001);
        assertEquals(1, sent.get(1).get("msgtype").getAsInt());
        URL url = new URL(JsonParser.parseString(sent.get(1).get("message").getAsString()).getAsJsonObject().get("url").getAsString());
        assertTrue(received.get(1), received.get(1).contains(url.getPath().substring(url.getPath().lastIndexOf('/') + 1)));
        assertArrayEquals(picture, url.openStream().readAllBytes());
        showsPicture(chat, 0xC82828, true);

        // + → 相册: the picture picked from the phone's media store is sent and shows as that picture
        ContentValues court = new ContentValues();
        court.put(MediaStore.Images.Media.DISPLAY_NAME, "court.jpg");
        court.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, court);
        File album;
        try (Cursor saved = chat.getContentResolver().query(picked, null, null, null, null)) {
            saved.moveToFirst();
            album = new File(saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
        }
        album.getParentFile().mkdirs();
        Files.write(album.toPath(), jpeg(0x2828C8));
        Screens.find(chat.findViewById(R.id.asa), TextView.class, "相册").performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        for (int i = 0; i < 1000 && received.size() < 3; i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        sent = StandIn.get().store().where("im_messages", "uid", 1001);
        assertEquals(1, sent.get(2).get("msgtype").getAsInt());
        String albumUrl = JsonParser.parseString(sent.get(2).get("message").getAsString()).getAsJsonObject().get("url").getAsString();
        assertTrue(received.get(2), received.get(2).contains(albumUrl.substring(albumUrl.lastIndexOf('/') + 1)));
        showsPicture(chat, 0x2828C8, true);
        assertTrue(ScreenText.find(chat.getWindow().getDecorView(), "local_img").isEmpty());
        otherPhone.closeBlocking();
        chat.finish();

        // the 消息 tab lists the conversation; it opens again from the app's IM store
        FragmentTabBar bar = main.findViewById(R.id.uc);
        bar.getChildAt(3).performClick();
        ScreenText.waitFor(main.findViewById(R.id.ash), "在的，晚上打球吗");
        ListView conversations = main.findViewById(R.id.ash);
        View row = ScreenText.waitFor(conversations, "阿杰同学").get(0);
        while (row.getParent() != conversations) {
            row = (View) row.getParent();
        }
        // the row reads in view under the message centre, as drawn: the avatar beside the last message
        View avatar = row.findViewById(R.id.atl);
        TextView last = row.findViewById(R.id.ato);
        int[] at = new int[2];
        int[] from = new int[2];
        avatar.getLocationInWindow(at);
        last.getLocationInWindow(from);
        assertTrue(Screens.inView(avatar) && Screens.inView(last) && at[0] + avatar.getWidth() <= from[0]);
        assertTrue(Screens.contrast(main.getWindow().getDecorView(), last) >= 3);
        conversations.performItemClick(row, conversations.getPositionForView(row), 0);
        SVFragContainerActivity again = openChat(shadowOf(main).getNextStartedActivity());
        // it opens at the newest, the album's picture
        showsPicture(again, 0x2828C8, true);

        // 1002's phone sends a picture from the picture cloud: it shows at the left as that picture
        JsonObject image = new JsonObject();
        image.addProperty("url", albumUrl);
        image.addProperty("local_img", "");
        reply(otherToken, 1, image.toString());
        showsPicture(again, 0x2828C8, false);
        assertTrue(ScreenText.find(again.getWindow().getDecorView(), "local_img").isEmpty());

        // the texts above the pictures read as texts
        ListView messages = Screens.find(again.findViewById(R.id.as_), ListView.class, null);
        ScreenText.drag(messages, 100, 20, 0, messages.getHeight() - 40);
        ScreenText.waitFor(again.getWindow().getDecorView(), "你好😀");
        ScreenText.waitFor(again.getWindow().getDecorView(), "在的，晚上打球吗");
    }

    /** A camera's picture of one colour. */
    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Waits until the chat's newest row shows a picture of the colour, as the display draws it, on the
     * right (sent) or on the left (received), with no spinner left beside it.
     */
    private static void showsPicture(Activity chat, int rgb, boolean sent) throws InterruptedException {
        ListView list = Screens.find(chat.findViewById(R.id.as_), ListView.class, null);
        Screens.waitUntil(() -> {
            View row = list.getChildAt(list.getChildCount() - 1);
            ImageView picture = row == null ? null : row.findViewById(R.id.image);
            if (picture == null || !picture.isShown() || picture.getDrawable() == null || row.findViewById(R.id.progress_bar).isShown()) {
                return false;
            }
            Rect at = Screens.rect(picture);
            int shown = Screens.draw(chat).getPixel(at.centerX(), at.centerY());
            return Math.abs(Color.red(shown) - Color.red(rgb)) < 40 && Math.abs(Color.green(shown) - Color.green(rgb)) < 40
                    && Math.abs(Color.blue(shown) - Color.blue(rgb)) < 40 && at.centerX() > list.getWidth() / 2 == sent;
        });
    }

    private static SVFragContainerActivity openChat(Intent intent) {
        SVFragContainerActivity chat = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        Screens.idle();
        return chat;
    }

    /** 1002's phone sends through the IM's HTTP call, as ChatApi does. */
    private static void reply(String token, int msgtype, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://online.chat-service.example/mobile/send?uid=1002&token=" + token).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("tuid=1001&msgtype=" + msgtype + "&msgid=1002_1001_" + System.currentTimeMillis() + "&message="
                    + URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":1"));
    }
}
