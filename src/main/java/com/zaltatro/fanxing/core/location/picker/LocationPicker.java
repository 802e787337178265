/*
 * Shows two dialogs in turn: a single-choice list of the provinces read from assets, then, for the
 * chosen province, a list of its cities headed by an entry for the whole province. The pick or a
 * cancel goes to whichever of the two listener kinds the constructor got; the other one is null.
 * Both dialogs are held in one field, so dismiss() closes whichever is showing. The assets are
 * read and parsed again on each show, on the calling thread, and a read or parse error only leaves
 * a list empty.
 */
package com.zaltatro.fanxing.core.location.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a province, then one of its cities or the whole province. The lists come
 * from the assets province.json ({"provinces":[{"province":"广东省","key":"guangdong"}]}) and
 * cities.json ({"guangdong":["广州市",...]}). The province shown first is the given default.
 */
public class LocationPicker {
    /**
     * Label of entry 0 in the city list; picking it reports a null city.
     */
    private static final String WHOLE_PROVINCE = "全省";

    private final Activity activity;
    private final LocationPickListener pickListener;
    private final LocationSelectListener selectListener;
    /**
     * What the picker is for (1 the same-city feed, 2 the profile); both may pick a whole
     * province.
     */
    private final int mode;
    /**
     * The dialog now on screen, province or city list; showCities overwrites it after the province
     * dialog's click handler has already closed that dialog.
     */
    private AlertDialog dialog;

    public LocationPicker(Activity activity, LocationPickListener listener, int mode) {
        this.activity = activity;
        this.pickListener = listener;
        this.selectListener = null;
        this.mode = mode;
    }

    public LocationPicker(Activity activity, LocationSelectListener listener, int mode) {
        this.activity = activity;
        this.pickListener = null;
        this.selectListener = listener;
        this.mode = mode;
    }

    public void show(String defaultProvinceName, String defaultCityName) {
        final List<ProvinceInfo> provinces = loadProvinces();
        // Nothing is shown and no listener is told when the asset yields no provinces or the
        // activity is going away.
        if (provinces.isEmpty() || activity == null || activity.isFinishing()) {
            return;
        }
        String[] names = new String[provinces.size()];
        // Stays -1, so no item is checked, when the default name matches no province; with
        // duplicate names the last match is checked.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).areaName;
            if (names[i].equals(defaultProvinceName)) {
                checked = i;
            }
        }
        // A dialog left from an earlier show is closed before the field is overwritten.
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle("选择省份")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A tap picks at once: the province dialog closes and the city dialog for
                        // that entry opens.
                        d.dismiss();
                        showCities(provinces.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        notifyCancel();
                    }
                })
                .create();
        dialog.show();
    }

    private void showCities(final ProvinceInfo province) {
        final List<String> cities = loadCities(province.areaId);
        // One slot more than there are cities, for the whole-province entry, so a province with no
        // cities still offers that entry. With 3 cities there are 4 names, and tapping index 2
        // reports the second city.
        final String[] names = new String[cities.size() + 1];
        names[0] = WHOLE_PROVINCE;
        for (int i = 0; i < cities.size(); i++) {
            names[i + 1] = cities.get(i);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(province.areaName)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The city carries only its name; its map code stays null.
                        CityInfo city = which == 0 ? null : new CityInfo(names[which], null);
                        notifyPicked(province, city);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        notifyCancel();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * selectListener gets onDismiss after a pick as well as after a cancel, so it hears the end of
     * the picker either way.
     */
    private void notifyPicked(ProvinceInfo province, CityInfo city) {
        if (pickListener != null) {
            pickListener.onLocationPicked(province, city);
        }
        if (selectListener != null) {
            selectListener.onCitySelected(province, city);
            selectListener.onDismiss();
        }
    }

    private void notifyCancel() {
        if (pickListener != null) {
            pickListener.onCancel();
        }
        if (selectListener != null) {
            selectListener.onDismiss();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private List<ProvinceInfo> loadProvinces() {
        List<ProvinceInfo> list = new ArrayList<ProvinceInfo>();
        try {
            // Entries that lack key or province become empty strings rather than being skipped; a
            // province with an empty key then gets no cities.
            JSONArray arr = new JSONObject(readAsset("province.json")).getJSONArray("provinces");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                list.add(new ProvinceInfo(o.optString("key"), o.optString("province")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private List<String> loadCities(String key) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(key)) {
            return list;
        }
        try {
            // A key absent from cities.json gives a null array and so an empty list.
            JSONArray arr = new JSONObject(readAsset("cities.json")).optJSONArray(key);
            for (int i = 0; arr != null && i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the whole asset into memory as UTF-8; the stream is closed even when reading fails,
     * and the error goes to the caller.
     */
    private String readAsset(String name) throws Exception {
        InputStream in = activity.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
