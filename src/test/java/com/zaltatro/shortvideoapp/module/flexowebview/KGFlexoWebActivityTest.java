/*
 * Robolectric tests that open KGFlexoWebActivity in three ways (from settings, from a plain link,
 * and as the cash page) and check where each page goes. The served HTML is fetched over HTTP from
 * the address the WebView was given, and links are "tapped" by calling the WebView's client
 * directly. Most steps go through waitFor, which idles the main looper until an asynchronous
 * result shows up. Results are read from Robolectric's shared records: the next started activity,
 * the latest dialog and the latest toast. The one test that logs a user in clears the session in
 * its finally block.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.SignInDialog;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandIn;

/**
 * Web pages that the app links open on the pages the stand-in serves, and a page's bridge links
 * reach the app: share (its sheet copies the link, QQ answers through its stand-in), a video, a
 * user, sign-in, another page, the user's days signed in the activity (a dialog that reads as drawn). The host's WebView draws no page: the test reads the page from the address the
 * WebView was given, as the WebView does, and taps its links through the app's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class KGFlexoWebActivityTest {

    /**
     * Polls up to 100 rounds, and each round advances the main looper 200 ms of Robolectric time.
     * Overall that is about 20 s of looper time, plus at least 2 s of real sleep, before it gives
     * up with an AssertionError.
     */
    static <T> T waitFor(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            T value = result.get();
            // A Boolean.FALSE counts as "not yet", just like null. So a Supplier<Boolean> works as
            // a condition: it returns Boolean.TRUE once the condition holds, and hasPrimaryClip()
            // returning false keeps polling.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Idling the looper does not move real time, so the sleep gives work on other threads
            // (such as the HTTP fetches) a chance to finish between rounds.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Reads the whole response body as UTF-8 and fails the test unless the status is 200. The
     * shadow WebView draws nothing, so this is how the tests see what the page holds.
     */
    public static String fetch(String address) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * setup() runs create, start and resume. The load can arrive after setup, so the wait lasts
     * until the shadow records a loaded URL, and callers can then read getLastLoadedUrl() without
     * getting null.
     */
    private static KGFlexoWebActivity open(Intent intent) throws InterruptedException {
        assertEquals(KGFlexoWebActivity.class.getName(), intent.getComponent().getClassName());
        KGFlexoWebActivity page = Robolectric.buildActivity(KGFlexoWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.vm);
        waitFor(() -> shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void theTermsOpenFromSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class,
                new Intent(app, SettingMainActivity.class)).setup().get();
        // Moves the looper clock on three seconds so that work the settings screen posts or delays
        // runs before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settings.findViewById(R.id.a7v).performClick();
        // getNextStartedActivity() hands back the next recorded intent and removes it, so each
        // later call sees only activities started after it.
        KGFlexoWebActivity page = open(shadowOf(settings).getNextStartedActivity());
        assertEquals("用户服务协议", page.getTitle().toString());
        String address = shadowOf((WebView) page.findViewById(R.id.vm)).getLastLoadedUrl();
        assertEquals("https://h5.app.example/1822/about/html/service.html", address);
        assertTrue(fetch(address).contains("<h1>用户服务协议</h1>"));

        // A back press on the web page finishes the activity; nothing is asserted about going back
        // within the web history.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** A page that a link opens without a title shows the title the page reports. */
    @Test
    public void aPageOpenedWithoutATitleShowsItsOwn() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The title passed is empty, so the page's title only comes from onReceivedTitle below.
        AppNavigator.openWebPage(home, "", "https://h5.app.example/1822/about/html/service.html");
        KGFlexoWebActivity page = open(shadowOf(home).getNextStartedActivity());
        // Takes the first <title> element. [^<]+ requires a non-empty title with no markup inside,
        // otherwise find() fails the assertion.
        Matcher title = Pattern.compile("<title>([^<]+)</title>").matcher(fetch(shadowOf(web(page)).getLastLoadedUrl()));
        assertTrue(title.find());
        // Calls the WebChromeClient just as a real WebView would once the page reports its title.
        shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), title.group(1));
        assertEquals("用户服务协议", page.getTitle().toString());
    }

    /** The cash page as the home page's red packet opens it, and the links it holds. */
    private static KGFlexoWebActivity cashPage(List<String> links) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openWebPageWithOptions(home, "现金红包", "https://h5.cashpage.example/1822/cashpage/dist/index.html", false, true);
        KGFlexoWebActivity page = open(shadowOf(home).getNextStartedActivity());
        // Collects every href in document order. The tests rely on that order: 0 share, 1 video, 2
        // user, 3 sign-in, 4 another page, 5 days signed.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(shadowOf(web(page)).getLastLoadedUrl()));
        while (href.find()) {
            links.add(href.group(1));
        }
        return page;
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.vm);
    }

    @Test
    public void aPagesBridgeLinksReachTheApp() throws Exception {
        List<String> links = new ArrayList<String>();
        KGFlexoWebActivity page = cashPage(links);
        // Exactly six links are expected, and the index-based taps below depend on this count and
        // order.
        assertEquals(6, links.size());

        // share: the sheet's copy link fills the clipboard
        tap(web(page), links.get(0));
        shareItem(page.getString(R.string.a2v)).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying can finish asynchronously, so the wait polls hasPrimaryClip() as a Boolean
        // condition.
        waitFor(() -> clipboard.hasPrimaryClip());
        assertEquals("https://h5.cashpage.example/1822/cashpage/dist/index.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.a2q), ShadowToast.getTextOfLatestToast());

        // a video, a user, sign-in
        tap(web(page), links.get(1));
        // Each bridge link starts its activity asynchronously. Polling getNextStartedActivity()
        // both waits for the intent and consumes it, so the next link's wait cannot pick up this
        // one.
        Intent player = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertTrue(player.getComponent().getClassName().endsWith("PlayerActivity"));
        tap(web(page), links.get(2));
        Intent user = waitFor(() -> shadowOf(page).getNextStartedActivity());
        // The user's page opens inside a fragment container, so the target fragment class and the
        // user id travel as extras rather than as the component.
        assertEquals(SVMineHomeNestScrollFragment.class.getName(), user.getStringExtra("KEY_FRAG_CLASS"));
        assertEquals(1001L, user.getLongExtra(SVMineHomeNestScrollFragment.KEY_KG_ID, 0));
        tap(web(page), links.get(3));
        Intent login = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(SVMainLoginActivity.class.getName(), login.getComponent().getClassName());
        // another page, through WebCommandDispatcher
        tap(web(page), links.get(4));
        Intent rules = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(KGFlexoWebActivity.class.getName(), rules.getComponent().getClassName());
        // The other page opens as another KGFlexoWebActivity, with its address in the web_url
        // extra.
        assertEquals("https://h5.app.example/1822/about/html/service.html", rules.getStringExtra("web_url"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSignLinkShowsTheDaysSignedInTheRunningActivity() throws Exception {
        LocalDate today = LocalDate.now();
        // The assertion below shows the running activity spans from two days before today to five
        // days after.
        Screens.runCashActivity(2, 5);
        // days goes 2 then 1, so sign records are seeded for the day before yesterday and
        // yesterday, not for today.
        for (int days = 2; days > 0; days--) { // the user signed the activity's first two days
            JsonObject sign = new JsonObject();
            sign.addProperty("userid", 1001);
            sign.addProperty("day", today.minusDays(days).toString());
            StandIn.get().store().list("signs").add(sign);
        }
        // Logs user 1001 in; the finally block clears the session so other tests start signed out.
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        try {
            List<String> links = new ArrayList<String>();
            KGFlexoWebActivity page = cashPage(links);
            tap(web(page), links.get(5));
            // Other dialogs may be the latest one, so the wait only accepts a SignInDialog.
            Dialog signs = waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignInDialog ? ShadowDialog.getLatestDialog() : null);
            // Formats the month without a leading zero and the day always with two digits; for
            // example, month 3, day 5 gives "3月05日".
            DateTimeFormatter day = DateTimeFormatter.ofPattern("M月dd日");
            assertEquals("活动时间：" + today.minusDays(2).format(day) + "-" + today.plusDays(5).format(day),
                    ((TextView) signs.findViewById(R.id.pi)).getText().toString());
            // There is one record more than the two seeded, so opening the sign link stored a sign
            // of its own for 1001.
            assertEquals(3, StandIn.get().store().where("signs", "userid", 1001).size());
            // the dialog's words read on a ground of its own, as drawn, and its close closes it
            View panel = signs.getWindow().getDecorView();
            TextView time = signs.findViewById(R.id.pi);
            int[] at = new int[2];
            time.getLocationInWindow(at);
            // The drawn panel's pixel at the text view's top-left corner must be fully opaque,
            // meaning the words sit on an opaque ground of the dialog's own.
            assertEquals(0xFF, Color.alpha(Screens.draw(panel).getPixel(at[0], at[1])));
            assertTrue(Screens.contrast(panel, time) >= 3);
            Screens.find(panel, TextView.class, "关闭").performClick();
            assertFalse(signs.isShowing());
            // opened again, its three signs play in turn and its task button leads to the wallet
            tap(web(page), links.get(5));
            // The closed dialog can still be the latest one, so the wait asks for a different
            // SignInDialog instance.
            Dialog again = waitFor(() -> ShadowDialog.getLatestDialog() != signs && ShadowDialog.getLatestDialog() instanceof SignInDialog ? ShadowDialog.getLatestDialog() : null);
            // The task button only shows after the signs have played, so the wait polls until it
            // is shown.
            TextView task = waitFor(() -> again.findViewById(R.id.pk).isShown() ? again.findViewById(R.id.pk) : null);
            assertEquals("任务达成，去领钱", task.getText().toString());
            assertTrue(Screens.inView(task));
            assertTrue(Screens.contrast(again.getWindow().getDecorView(), task) >= 3);
            task.performClick();
            assertFalse(again.isShowing());
            assertEquals("钱包", shadowOf(page).getNextStartedActivity().getStringExtra("web_title"));
        } finally {
            UserSession.clear();
        }
    }

    @Test
    public void sharingAPageToQqAnswersThroughItsStandIn() throws Exception {
        List<String> links = new ArrayList<String>();
        KGFlexoWebActivity page = cashPage(links);
        tap(web(page), links.get(0));
        shareItem(page.getString(R.string.a2x)).performClick();
        // This is a Boolean wait: it ends once the latest toast carries the QQ message, and times
        // out otherwise.
        waitFor(() -> "QQ is not installed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on a link: the WebView asks the app's client whether it takes the address. */
    private static void tap(WebView web, String link) {
        // A true result means the app's client takes the address itself. If it returned false, a
        // real WebView would load the link, and the assertion fails.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    /** The item of the share sheet that shows once the page asks to share. */
    private static View shareItem(String name) throws InterruptedException {
        // Whichever dialog is latest and showing is taken to be the share sheet; the test does not
        // check its type.
        Dialog sheet = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        GridLayout items = sheet.findViewById(R.id.a39);
        // Matches each grid child's R.id.y7 label exactly against the name. The first match wins,
        // and no match fails the test.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(((TextView) items.getChildAt(i).findViewById(R.id.y7)).getText().toString())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no share item " + name);
    }
}
