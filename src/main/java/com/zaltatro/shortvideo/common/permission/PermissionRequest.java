/*
 * Builds a set of permissions without duplicates, in the order they were added, then checks them.
 * When every one is already held, or on versions before Android 6, onGranted fires at once with
 * the whole set. Otherwise a fragment without a view is added to the activity. It asks the system
 * for the whole set when it attaches, splits the result into granted and denied lists, reports
 * them, and removes itself. handleNeverAsk opens the app's system settings page.
 */
package com.zaltatro.shortvideo.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请：PermissionRequest.with(activity).permission(...).request(callback)
 */
public final class PermissionRequest {

    private static final String FRAGMENT_TAG = "permission_request_fragment";
    /**
     * Tags this fragment's request; a result with another code is ignored.
     */
    private static final int REQUEST_CODE = 0x7a51;

    private final Activity activity;
    /**
     * LinkedHashSet drops repeats and keeps first-added order. For example, SHORT_VIDEO followed
     * by Permissions.STORAGE lists each storage permission once.
     */
    private final Set<String> permissions = new LinkedHashSet<String>();

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String... names) {
        // A null varargs array adds nothing.
        if (names != null) {
            permissions.addAll(Arrays.asList(names));
        }
        return this;
    }

    public PermissionRequest permissions(String[]... groups) {
        if (groups != null) {
            // Groups are appended in argument order through permission.
            for (String[] group : groups) {
                permission(group);
            }
        }
        return this;
    }

    public static boolean isGranted(Activity activity, String permission) {
        // checkSelfPermission exists only from API 23, and request calls this only behind that
        // version check.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 已全部授予时直接回调onGranted，否则向系统申请
     */
    public void request(PermissionCallback callback) {
        // A null activity or callback returns without any callback.
        if (activity == null || callback == null) {
            return;
        }
        // A snapshot, so permission calls made later on this builder do not change a request
        // already running.
        List<String> all = new ArrayList<String>(permissions);
        List<String> denied = new ArrayList<String>();
        for (String permission : all) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        // An empty set also lands here, with an empty list and true. If even one permission is
        // missing, the fragment asks again for all of them: with CAMERA held and RECORD_AUDIO not,
        // both are requested.
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted(all, true);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.setRequest(all, callback);
        // commitAllowingStateLoss does not throw when the activity has already saved its state.
        // The commit runs later, so the system dialog appears after request returns.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 权限被永久拒绝后，打开本应用的设置页让用户手动开启
     */
    public static void handleNeverAsk(Activity activity, boolean newTask) {
        if (activity == null) {
            return;
        }
        // Opens this package's details page in system settings. If no activity handles the intent,
        // the exception is caught and nothing opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 无界面的Fragment，负责发起申请并接收结果
     */
    public static class RequestFragment extends Fragment {

        /**
         * Plain fields set before the fragment is added. A fragment that the system recreates has
         * them null, so it requests nothing.
         */
        private List<String> requested;
        private PermissionCallback callback;

        void setRequest(List<String> requested, PermissionCallback callback) {
            this.requested = requested;
            this.callback = callback;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (requested != null && callback != null) {
                // Asking from onAttach starts the request as soon as the fragment joins the
                // activity.
                requestPermissions(requested.toArray(new String[requested.size()]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // A result for another code, or one arriving after the callback was consumed, is
            // ignored.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            boolean permanentDenied = false;
            // A permission with no matching result counts as denied. Example: names [CAMERA,
            // RECORD_AUDIO] with results [GRANTED, DENIED] gives granted [CAMERA] and denied
            // [RECORD_AUDIO]. If the rationale check returns false for RECORD_AUDIO,
            // permanentDenied is true.
            for (int i = 0; i < names.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    if (!shouldShowRequestPermissionRationale(names[i])) {
                        permanentDenied = true;
                    }
                }
            }
            // The callback is cleared before the calls, so any further result is rejected by the
            // null check above.
            PermissionCallback result = callback;
            callback = null;
            // Both callbacks can fire, onGranted first with false. An empty result array, as when
            // the request is cancelled, fires neither callback.
            if (!granted.isEmpty()) {
                result.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                result.onDenied(denied, permanentDenied);
            }
            // getFragmentManager is null once the fragment is detached; removal is then skipped.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
