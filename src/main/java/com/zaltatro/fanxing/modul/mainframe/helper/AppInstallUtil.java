/*
 * Answers whether a package is present by looking it up in the package manager; a null context or
 * name, or an unknown package, gives false.
 */
package com.zaltatro.fanxing.modul.mainframe.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether another app (WeChat, Alipay, ...) is installed on this device.
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Only whether this lookup throws matters; the returned info is unused.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
