package com.zaltatro.shortvideoapp.module.flexowebview.thirdApp;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URLs that a web page opens in another app (a scheme other than the web's and the app's own).
 */
public class OtherSchemeUtils {

    private static final String[] OWN_SCHEMES = {"http", "https", "file", "about", "javascript", "data"};

    public static boolean isOtherScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        for (String own : OWN_SCHEMES) {
            if (own.equalsIgnoreCase(scheme)) {
                return false;
            }
        }
        return true;
    }
}
