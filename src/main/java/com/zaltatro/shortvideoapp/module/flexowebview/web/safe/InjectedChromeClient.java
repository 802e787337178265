package com.zaltatro.shortvideoapp.module.flexowebview.web.safe;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The web screens' chrome client. When Is_Injected_Open is set, the JS bridge is injected by
 * script instead of added with addJavascriptInterface: window[injectedName].method(args...) calls
 * prompt() with {"method", "args"}, and the public static method of that name (String
 * parameters) of the injected class answers. The interfaces that old WebViews add by themselves
 * (and that pages could abuse) are removed either way.
 */
public class InjectedChromeClient extends WebChromeClient {

    public static boolean Is_Injected_Open = false;

    private static final String PROMPT_TAG = "injected:";

    private final String injectedName;
    private final Class injectedCls;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        this.injectedCls = injectedCls;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (!Is_Injected_Open || injectedCls == null) {
            return;
        }
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl("javascript:" + buildScript());
            injected = true;
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!Is_Injected_Open || injectedCls == null || defaultValue == null || !defaultValue.startsWith(PROMPT_TAG)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(call(message));
        return true;
    }

    private String buildScript() {
        StringBuilder sb = new StringBuilder("(function(){if(window.").append(injectedName)
                .append(")return;var o={};");
        for (Method method : injectedCls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                sb.append("o.").append(method.getName()).append("=function(){return prompt(JSON.stringify({method:'")
                        .append(method.getName()).append("',args:Array.prototype.slice.call(arguments)}),'")
                        .append(PROMPT_TAG).append("');};");
            }
        }
        return sb.append("window.").append(injectedName).append("=o;})()").toString();
    }

    private String call(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String name = json.optString("method");
            JSONArray args = json.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method method : injectedCls.getMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(name)
                        || method.getParameterTypes().length != count) {
                    continue;
                }
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    values[i] = args.isNull(i) ? null : String.valueOf(args.get(i));
                }
                Object value = method.invoke(null, values);
                return value == null ? "" : String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final String[] UNSAFE_INTERFACES = {
            "searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"};

    public static void removeJavascriptInterface(WebView webView) {
        if (webView == null) {
            return;
        }
        for (String name : UNSAFE_INTERFACES) {
            try {
                webView.removeJavascriptInterface(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file chooser of WebViews before Android 5 (called by the WebView, not part of the
     * public API). Nothing is chosen unless a subclass answers.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(null);
        }
    }
}
