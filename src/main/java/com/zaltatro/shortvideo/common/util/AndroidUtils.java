/*
 * Static helpers for unit conversion, screen and bar sizes, soft keyboard control, page state,
 * package version and channel, device checks, storage paths, image rotation and list
 * de-duplication. Sizes come from display metrics or system dimension resources. The keyboard
 * helpers go through InputMethodManager, and the version helpers read PackageManager and a private
 * SharedPreferences file. scanMediaFile and isDevVersion read the static appContext, so they do
 * nothing until setContext has run. channel is process-wide state set only by setChannel.
 */
package com.zaltatro.shortvideo.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 常用的Android工具方法：尺寸换算、屏幕、键盘、版本、渠道等
 */
public final class AndroidUtils {

    private static final String PREFS_NAME = "android_utils";
    private static final String KEY_VERSION_CODE = "last_version_code";

    /**
     * Stored as passed to setContext, with no conversion to the application context. It is null
     * before that call.
     */
    private static Context appContext;
    /**
     * Stays 0 until setChannel receives a number.
     */
    private static int channel;

    private AndroidUtils() {
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * A channel that is no number counts as none (0).
     */
    public static void setChannel(String value) {
        try {
            // Example: "12" gives 12, while null, "", " 12" and "abc" all give 0, since parseInt
            // rejects each of them with NumberFormatException.
            channel = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            channel = 0;
        }
    }

    /**
     * 安装渠道号
     */
    public static int getChannel() {
        return channel;
    }

    /**
     * The channel that the installed package itself carries, 0 when it carries none.
     */
    public static int getChannelCode(Context context) {
        try {
            // Any exception, including one from parsing a null or non-numeric return, yields 0.
            return Integer.parseInt(com.leon.channel.a.a.a(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Truncates: 1 dp at density 2.625 gives 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dp) {
        // Rounds half up: 1 dp at density 2.625 is 3.125, which gives 3 px where dpToPx gives 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        // Alias of dip2px, so it rounds, unlike dpToPx.
        return dip2px(context, dp);
    }

    /**
     * 不需要Context，用系统的显示参数换算
     */
    public static int dpToPxSystem(float dp) {
        // Needs no context because it uses the system resources' display metrics.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        // sp also scales with the user's font size setting, so the same sp can give more pixels
        // than the same dp.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static int getOneDpInPx(Context context) {
        // Never below 1, because truncation turns 1 dp into 0 px on a density below 1, such as
        // 0.75.
        return Math.max(1, dpToPx(context, 1));
    }

    /**
     * 三列网格的间距：屏宽分成三份后剩下的像素，至少1dp
     */
    public static int getGridSpacing(Context context) {
        // Example: width 1080 at density 2.75 gives oneDp 2 (2.75 truncated), itemWidth (1080 - 4)
        // / 3 = 358, and a spacing of (1080 - 1074) / 2 = 3, which exceeds oneDp, so the result is
        // 3.
        int oneDp = getOneDpInPx(context);
        int width = getScreenWidth(context);
        int itemWidth = (width - oneDp * 2) / 3;
        return Math.max(oneDp, (width - itemWidth * 3) / 2);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getSystemScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前显示区域的宽度
     */
    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, the resources' metrics are used instead.
        if (wm == null) {
            return getScreenWidth(context);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 屏幕的真实高度（含状态栏、导航栏）
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the status and navigation bars, which are left out of the
        // resources' heightPixels.
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform dimension by name. If the lookup fails or gives 0 px, the fixed 25
        // dp is used: 75 px at density 3, for example.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = res.getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        return dpToPx(context, 25);
    }

    /**
     * 从窗口的可见区域取状态栏高度，取不到时用系统资源
     */
    public static int getStatusBarHeightFromWindow(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // A top of 0 gives no height, so the resource value is used.
            if (frame.top > 0) {
                return frame.top;
            }
            return getStatusBarHeight(activity);
        }
        // 0 when there is no activity or window.
        return 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // 0 when the platform has no such dimension. A positive value does not show that a
        // navigation bar is actually on screen.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getTitleBarHeight(Context context) {
        // A fixed 48 dp: 144 px at density 3.
        return dpToPx(context, 48);
    }

    public static int getTitleBarHeightWithStatus(Context context) {
        int height = getTitleBarHeight(context);
        // From API 19 the status bar is added. At density 3 with a 72 px status bar, that is 144 +
        // 72 = 216.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height += getStatusBarHeight(context);
        }
        return height;
    }

    /**
     * 沉浸式状态栏：标题栏让出状态栏的高度
     */
    public static void applyImmersiveLayout(View topBar, Activity activity) {
        if (topBar == null || activity == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = topBar.getLayoutParams();
        // Only fixed heights grow, so match_parent (-1) and wrap_content (-2) keep their values. A
        // 144 px bar with a 72 px status bar becomes 216 px.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            topBar.setLayoutParams(params);
        }
        // Top padding pushes the bar's content below the status bar. Each call adds the height
        // again, so it belongs once per view.
        topBar.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop() + statusBarHeight,
                topBar.getPaddingRight(), topBar.getPaddingBottom());
    }

    public static void setAdjustResize(Window window) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first so the keyboard has a focused view to attach to.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes through the view's window token, so any view in the window will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏当前获得焦点的控件弹出的键盘
     */
    public static void hideKeyboardForFocus(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window's token.
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, focus);
    }

    public static boolean isActivityDestroyed(Context context) {
        // Unwraps ContextWrapper layers until an Activity is reached. It stops if a wrapper's base
        // is itself or is not a wrapper; a null base also ends the loop.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Counts a page that is finishing as already gone. Any context that is not an Activity
            // gives false.
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also returns granted when the process on the other side of
        // an IPC call holds the permission.
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        return pm != null && !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matches only a foreground process whose name equals the package name; processes
            // named with a ":suffix" do not count.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives "" rather than null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Any exception, such as an unknown package, yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 与上次记下的版本号不同（升级或首次安装）时返回true
     */
    public static boolean isVersionChanged(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default of -1 makes a first run count as changed. Nothing is written here, so the
        // result stays true until saveVersionCode stores the current code.
        return prefs.getInt(KEY_VERSION_CODE, -1) != getVersionCode(context);
    }

    public static void saveVersionCode(Context context) {
        // apply writes to disk in the background, but the new value is visible to readers at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_VERSION_CODE, getVersionCode(context)).apply();
    }

    /**
     * 可调试的安装包即开发版
     */
    public static boolean isDevVersion() {
        // False before setContext has run.
        return appContext != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion() {
        // Returns the same value as getOsVersion.
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Gives "" rather than null when the platform has no id.
        return id == null ? "" : id;
    }

    public static boolean isEmui() {
        // Compares the manufacturer string case-insensitively, or looks for the marker in the
        // build display string, upper-cased.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || (Build.DISPLAY != null && Build.DISPLAY.toUpperCase(Locale.US).contains("EMUI"));
    }

    public static boolean isMeizu() {
        // Locale.US keeps locale-specific case rules, such as the Turkish dotless i, from breaking
        // the comparison.
        return (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("meizu"))
                || (Build.BRAND != null && Build.BRAND.toLowerCase(Locale.US).contains("meizu"));
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡已挂载且可写
     */
    public static boolean isSdCardReady() {
        if (!isSdCardMounted()) {
            return false;
        }
        File dir = Environment.getExternalStorageDirectory();
        // Mounted alone is not enough; the storage root must also be writable.
        return dir != null && dir.canWrite();
    }

    /**
     * 相册目录（DCIM/Camera），SD卡不可用时返回null
     */
    public static String getAlbumDir(Context context) {
        if (!isSdCardMounted()) {
            return null;
        }
        // Creates DCIM/Camera when it is missing; null when creation fails.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * 通知媒体库扫描新文件，使其出现在相册里
     */
    public static void scanMediaFile(String path) {
        // Does nothing before setContext has run or for an empty path.
        if (appContext == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        appContext.sendBroadcast(intent);
    }

    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as NORMAL. Flips and transposed orientations also map to 0, and
            // an unreadable file gives 0 through the catch.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees == 0 || bitmap == null) {
            // Degrees of 0 or a null bitmap come back unchanged, and nothing is recycled.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps the sides, so a 400x300 bitmap becomes 300x400. true asks
        // for filtered sampling.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            // The input bitmap is recycled whenever a new one is made, so callers must use only
            // the returned bitmap afterwards.
            bitmap.recycle();
        }
        return rotated;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeSeconds() {
        // Integer division drops the milliseconds: 1,700 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 去掉列表中的重复项，保持原有顺序
     */
    public static <T> List<T> removeDuplicate(List<T> list) {
        List<T> result = new ArrayList<T>();
        if (list != null) {
            // LinkedHashSet keeps first occurrences in order, so [a, b, a, c] gives [a, b, c].
            // Matching relies on both equals and hashCode. A null list gives an empty list.
            result.addAll(new LinkedHashSet<T>(list));
        }
        return result;
    }

    /**
     * 返回newList中不在oldList里的项（自身也去重），保持原有顺序
     */
    public static <T> List<T> removeDuplicateExcluding(List<T> oldList, List<T> newList) {
        List<T> result = new ArrayList<T>();
        if (newList == null) {
            return result;
        }
        // Compared by equals alone: the entities that callers pass define equals, not hashCode.
        List<T> seen = new ArrayList<T>();
        if (oldList != null) {
            seen.addAll(oldList);
        }
        for (T item : newList) {
            // contains is a linear scan. Example: old [a, b] and new [b, c, c, d] give [c, d].
            if (!seen.contains(item)) {
                seen.add(item);
                result.add(item);
            }
        }
        return result;
    }
}
