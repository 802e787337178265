/*
 * Robolectric tests that hand bridge URLs to JSBridge.handJSBridgeScheme, with a JSBridgeExternal
 * that records each command and echoes an answer. The command runs off the test's call, and the
 * answer reaches the page by loading a javascript: URL into the WebView. pageScript reads that URL
 * back from the WebView shadow while it idles the main looper.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A web page calling the app (Flexo web): the bridge URL's command runs in the app and its
 * answer goes back to the page's callback; a callback that is no plain function name is not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSBridgeTest {

    /**
     * Commands are added from whatever thread the bridge runs them on and read on the test thread,
     * hence the synchronized list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final JSBridge.JSBridgeExternal app = new JSBridge.JSBridgeExternal() {
        public String superCall(int cmd, String jsonStr) {
            calls.add(cmd + " " + jsonStr);
            // Echoing the parameters lets a test build the exact answer it expects in the callback
            // script.
            return "答 " + jsonStr;
        }

        public String superCall(int cmd) {
            calls.add(cmd + "");
            return "ok";
        }
    };

    private static String bridgeUrl(String json) throws Exception {
        // The whole JSON is URL-encoded after the "?", so quotes and braces survive inside the
        // URL.
        return JSBridgeSchemeContants.KUGOUR_SCHEME + "?" + URLEncoder.encode(json, "UTF-8");
    }

    /** Runs the main looper until the page got a script or the calls are in. */
    private String pageScript(WebView webView, int expectedCalls) throws Exception {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            String url = Shadows.shadowOf(webView).getLastLoadedUrl();
            if (url != null) {
                return url;
            }
            // Once the expected calls are in, the loop still waits more than ten rounds so that a
            // late script is not missed before it decides no script came.
            if (calls.size() >= expectedCalls && i > 10) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void commandRunsAndAnswersTheCallback() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JSBridge bridge = new JSBridge(webView, app);

        // An ordinary https address is not a bridge URL, so the bridge declines it and runs
        // nothing.
        assertFalse(bridge.handJSBridgeScheme("https://m.test/page"));
        assertTrue(bridge.handJSBridgeScheme(bridgeUrl("{\"cmd\":123,\"jsonStr\":\"{\\\"a\\\":1}\",\"callback\":\"window.kg.cb\"}")));

        String script = pageScript(webView, 1);
        assertEquals("[123 {\"a\":1}]", calls.toString());
        // The answer appears URL-encoded twice inside the script, and the second argument is the
        // encoded "#".
        String answer = URLEncoder.encode(URLEncoder.encode("答 {\"a\":1}", "UTF-8"), "UTF-8");
        assertEquals("javascript:window.kg.cb('" + answer + "','%23')", script);
        bridge.destory();
    }

    @Test
    public void commandWithoutParamsAndABadCallback() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JSBridge bridge = new JSBridge(webView, app);

        assertTrue(bridge.handJSBridgeScheme(bridgeUrl("{\"cmd\":7,\"callback\":\"alert(1);x\"}")));
        // A callback that is not a plain function name still lets the command run, but no script
        // is loaded into the page.
        assertNull(pageScript(webView, 1));
        assertEquals("[7]", calls.toString());
        bridge.destory();
    }

    @Test
    public void aLinkWithABarePercentLeavesTheBridgeWorking() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JSBridge bridge = new JSBridge(webView, app);

        // This JSON is not URL-encoded and carries a bare percent sign. It is still claimed as a
        // bridge URL, but the calls list shows command 5 never runs, while the next well-formed
        // link does.
        assertTrue(bridge.handJSBridgeScheme(JSBridgeSchemeContants.KUGOUR_SCHEME + "?{\"cmd\":5,\"jsonStr\":\"100%\"}"));
        assertTrue(bridge.handJSBridgeScheme(bridgeUrl("{\"cmd\":7}")));
        pageScript(webView, 1);
        assertEquals("[7]", calls.toString());
        bridge.destory();
    }
}
