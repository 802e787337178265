/*
 * Feeds VIEW intents to a handler built around a bare activity. Only an alipay link whose
 * URL-encoded JSON query has cmd 310 and a jsonStr is taken, and taking it finishes the activity;
 * each refused intent returns false and leaves the activity open.
 */
package com.zaltatro.fanxing.splash.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

/**
 * Coming back from Alipay: the app's alipay link with command 310 closes the page that
 * opened it; any other link is left to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlipayRedirectHandlerTest {

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static String alipay(String json) throws Exception {
        // The whole JSON object is URL-encoded and put as the raw query after "?", with no
        // parameter name.
        return "kgshortvideo://start.alipay?" + URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void paymentAnswerClosesThePage() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AlipayRedirectHandler handler = new AlipayRedirectHandler(page);

        // Refused in turn: another host, cmd 311, cmd 310 with no jsonStr, and an intent with no
        // data at all.
        assertFalse(handler.handleAlipayIntent(link("kgshortvideo://start.other?x")));
        assertFalse(handler.handleAlipayIntent(link(alipay("{\"cmd\":311,\"jsonStr\":\"{}\"}"))));
        assertFalse(handler.handleAlipayIntent(link(alipay("{\"cmd\":310}"))));
        assertFalse(handler.handleAlipayIntent(new Intent()));
        assertFalse(page.isFinishing());

        // jsonStr is a JSON string nested inside the outer JSON, hence the escaped quotes within
        // it.
        assertTrue(handler.handleAlipayIntent(link(alipay("{\"cmd\":310,\"jsonStr\":\"{\\\"status\\\":0}\"}"))));
        assertTrue(page.isFinishing());
    }
}
