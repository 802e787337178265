// Stand-in for the captcha SDK (com.b.a, under the shortened names the code calls), which no
// registry serves: builds the WebView that shows a slider captcha and reports the verified ticket.
// No captcha service stands behind it, so it can't verify: the page only says so, and no load,
// size or ticket callback ever comes, which the caller's timeout treats as unverified.
package com.b.a;

import android.content.Context;
import android.webkit.WebView;

public final class a {
    /** Callbacks of the captcha page. */
    public interface a_2 {
        /** Verified: the ticket and random string to send to the server. */
        void a(String ticket, String randstr);

        /** The page asks to be loaded again. */
        void a();

        /** The page changed state (loaded, ready, failed) with a note. */
        void a(int state, String info);

        /** The page wants a new size, in dp. */
        void a(float width, float height);
    }

    private static a instance;

    private String options;
    private WebView webView;
    private a_2 listener;

    private a() {
    }

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Height in dp of a captcha of the given width in dp, at tenths of that width. */
    public static int a(int width, int tenths) {
        return width * tenths / 10;
    }

    /** Display options, e.g. "themeColor:'ff0000',type:'popup',fwidth:300". */
    public void a(String options) {
        this.options = options;
    }

    /** Makes the captcha WebView for the script at jsUrl; the listener hears of its progress. */
    public WebView a(Context context, String jsUrl, a_2 listener) {
        this.listener = listener;
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, b(jsUrl), "text/html", "UTF-8", null);
        return webView;
    }

    /** The HTML page of the captcha at jsUrl. */
    public String b(String jsUrl) {
        return "<html><head><meta charset=\"UTF-8\"></head><body>"
                + "<p style=\"text-align:center\">暂时无法验证</p></body></html>";
    }

    /** Lets go of the WebView and listener; the next a() starts afresh. */
    public void b() {
        webView = null;
        listener = null;
        options = null;
        synchronized (a.class) {
            instance = null;
        }
    }
}
