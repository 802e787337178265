/*
 * Limits how many distinct account ids can log in on one device. Ids are kept as a ";"-joined list
 * in both a system setting and a file on external storage, and each check reads the union of the
 * two. With 8 or more stored ids a new id is refused (1); otherwise it is added, both copies are
 * rewritten and 0 is returned.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class LocalLoginRiskChecker implements LoginRiskChecker {

    private Context context;

    public LocalLoginRiskChecker(Context context) {
        this.context = context;
    }

    @Override
    public int checkRisk(long kugouId) {
        Set<String> set = new HashSet<>();
        String systemLoginList = Settings.System.getString(context.getContentResolver(), "system_login_list");
        mergeLoginList(set, systemLoginList);
        String localLoginList = FileUtils2.readString(Environment.getExternalStorageDirectory() + "/.1822/a");
        mergeLoginList(set, localLoginList);
        int checkResult;
        // A known id always passes, even at the limit. For example, with 8 stored ids a new 9th id
        // returns 1, while one of the 8 returns 0.
        if (set.size() >= 8 && !set.contains(String.valueOf(kugouId))) {
            checkResult = 1;
        } else {
            set.add(String.valueOf(kugouId));
            saveLoginList(set);
            checkResult = 0;
        }
        return checkResult;
    }

    private void mergeLoginList(Set<String> set, String loginList) {
        if (!TextUtils.isEmpty(loginList)) {
            // split drops trailing empty strings, so the trailing ";" written by saveLoginList
            // adds no empty id.
            String[] s = loginList.split(";");
            set.addAll(Arrays.asList(s));
        }
    }

    private void saveLoginList(Set<String> set) {
        StringBuilder sb = new StringBuilder();
        for (String s : set) {
            sb.append(s).append(";");
        }
        boolean canWrite = true;
        // Above SDK 23, writing system settings depends on Settings.System.canWrite. Any
        // reflection failure leaves canWrite false, so only the file copy is written.
        if (Build.VERSION.SDK_INT > 23) {
            canWrite = false;
            try {
                Method method = Settings.System.class.getMethod("canWrite", Context.class);
                Object invoke = method.invoke(null, FxApplication.appContext);
                canWrite = ((Boolean) invoke).booleanValue();
            } catch (Exception e) {
            }
        }
        if (canWrite) {
            try {
                Settings.System.putString(context.getContentResolver(), "system_login_list", sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/.1822/a");
        // mkdir creates only the immediate parent; the file is written whether or not the setting
        // was.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }
        FileUtils2.writeBytes(Environment.getExternalStorageDirectory() + "/.1822/a", sb.toString().getBytes());
    }
}
